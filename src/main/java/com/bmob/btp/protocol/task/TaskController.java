/*
 * Links a submitted BaseTask to its connection for TaskManager. onFrame stores each incoming frame
 * here before the reply handler reads it, and the handler records progress through setState.
 */
package com.bmob.btp.protocol.task;

import com.bmob.btp.callback.BaseListener;
import com.bmob.btp.e.Packet;
import com.bmob.net.socket.Connection;

/**
 * 一个已提交的请求: 它的连接, 收到的最近一个数据包和状态
 */
public final class TaskController {

	private final BaseTask task;
	private final Connection connection;
	private Packet packet;
	/**
	 * Starts at START; handlers move it to PROGRESS, DONE or ERROR.
	 */
	private int state = TaskState.START;

	public TaskController(BaseTask task, Connection connection) {
		this.task = task;
		this.connection = connection;
	}

	public Packet getPacket() {
		return packet;
	}

	public void setPacket(Packet packet) {
		this.packet = packet;
	}

	public BaseListener getListener() {
		return task.getListener();
	}

	/** the request body the task stored while building its packet **/
	public Object getRequest() {
		return task.getRequest();
	}

	public void setState(int state) {
		this.state = state;
	}

	public Connection getConnection() {
		return connection;
	}

	/**
	 * Package-private: TaskManager.onClosed uses it to find the sequence of a dropped request.
	 */
	BaseTask getTask() {
		return task;
	}
}
