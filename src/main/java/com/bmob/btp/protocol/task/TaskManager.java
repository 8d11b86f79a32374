package com.bmob.btp.protocol.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bmob.btp.c.ConcurrentSessionRegistry;
import com.bmob.btp.c.SessionManager;
import com.bmob.btp.callback.BaseListener;
import com.bmob.btp.code.ResultCode;
import com.bmob.btp.constant.MessageType;
import com.bmob.btp.download.Task;
import com.bmob.btp.e.Packet;
import com.bmob.net.socket.Connection;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends the requests and hands every frame that comes back to the task of its (sequence, type).
 * A connection is closed once no submitted request is left on it.
 */
public final class TaskManager {

	private static TaskManager instance;
	private static int lastSequence = 0;

	private final Context context;
	private final SessionManager sessions = new ConcurrentSessionRegistry();
	private final Map<Integer, TaskController> controllers = new ConcurrentHashMap<Integer, TaskController>();

	private TaskManager(Context context) {
		this.context = context;
	}

	public static synchronized TaskManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new TaskManager(app);
		}
		return instance;
	}

	/** a new request sequence, 1..32767, unique in the process until it wraps **/
	public int nextSequence() {
		synchronized (TaskManager.class) {
			lastSequence = lastSequence >= Short.MAX_VALUE ? 1 : lastSequence + 1;
			return lastSequence;
		}
	}

	public Connection connect(String host, int port) throws IOException {
		Connection connection = new Connection(host, port, this);
		sessions.register(connection.getRemoteAddress(), connection);
		return connection;
	}

	/** registers the task under its (sequence, type), then sends its packet; a failure goes to its listener **/
	public TaskController submit(Connection connection, BaseTask task) {
		TaskController controller = new TaskController(task, connection);
		controllers.put(key(task.getSequence(), task.getType()), controller);
		try {
			connection.write(task.buildPacket());
		} catch (Exception e) {
			if (controllers.remove(key(task.getSequence(), task.getType()), controller)) {
				fail(controller, ResultCode.SDK_ERROR_CONNECT_SOCKET_FAIL, e.toString());
			}
		}
		return controller;
	}

	/** called on the connection's reader thread for every frame **/
	public void onFrame(Connection connection, Packet packet) {
		if (packet.getStatus() == null) {
			return;
		}
		TaskController controller = controllers.get(key(packet.getCommand(), packet.getStatus()));
		if (controller == null) {
			return;
		}
		controller.setPacket(packet);
		Task task = sessions.getTask(connection.getRemoteAddress(), packet.getCommand(), packet.getStatus());
		if (task == null) {
			return;
		}
		task.handle(context, connection, controller);
		if (task.isFinished()) {
			sessions.removeTask(connection.getRemoteAddress(), packet.getCommand());
			unregister(packet.getCommand(), packet.getStatus());
		}
	}

	/** every request still waiting on a closed connection ends with a socket error **/
	public void onClosed(Connection connection) {
		for (Map.Entry<Integer, TaskController> entry : controllers.entrySet()) {
			TaskController controller = entry.getValue();
			if (controller.getConnection() == connection && controllers.remove(entry.getKey(), controller)) {
				sessions.removeTask(connection.getRemoteAddress(), controller.getTask().getSequence());
				fail(controller, ResultCode.SDK_ERROR_CONNECT_SOCKET_FAIL,
						ResultCode.getMessage(ResultCode.SDK_ERROR_CONNECT_SOCKET_FAIL));
			}
		}
	}

	/** forgets the request; closes its connection when no other request is left on it **/
	public void unregister(int command, MessageType status) {
		TaskController controller = controllers.remove(key(command, status));
		if (controller == null) {
			return;
		}
		for (TaskController other : controllers.values()) {
			if (other.getConnection() == controller.getConnection()) {
				return;
			}
		}
		controller.getConnection().close();
	}

	private void fail(TaskController controller, ResultCode code, final String message) {
		controller.setState(TaskState.ERROR);
		final BaseListener listener = controller.getListener();
		final int value = code.getValue();
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onError(value, message);
				}
			});
		}
	}

	private static Integer key(int command, MessageType status) {
		return ((command & 0xFFFF) << 8) | status.getValue();
	}
}
