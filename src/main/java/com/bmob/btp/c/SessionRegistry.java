/*
 * Holds the tasks for one connection, keyed by task id, and creates missing tasks on lookup. The
 * channel argument is accepted but not stored.
 */
package com.bmob.btp.c;

import com.bmob.btp.download.Task;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 保存一个连接所有下载或上传的任务
 *
 */
public final class SessionRegistry {
	
	// 保存当前服务器所有正在下载或上传的任务
	private final ConcurrentHashMap<Integer, Task> tasks;

	public SessionRegistry(com.bmob.net.socket.Connection channel) {
		super();
		tasks = new ConcurrentHashMap<Integer, Task>();
	}

	/**
	 * A missing id gets a new task from TaskFactory for the given status. If creation throws,
	 * nothing is stored and null is returned, so the next call tries again.
	 */
	private final Task getOrCreate(int taskId, com.bmob.btp.constant.MessageType type) {
		Task task = tasks.get(taskId);
		if (task == null) {
			// 任务不存在,则创建一个新的任务
			try {
				Task newTask = com.bmob.btp.download.TaskFactory
						.create(type);
				synchronized (tasks) {
					Task stored = tasks.putIfAbsent(taskId, newTask);
					task = stored == null ? newTask : stored;
				}
			} catch (Exception e) {
			}
		}
		return task;
	}

	public final Task getTask(int taskId, com.bmob.btp.constant.MessageType type) {
		return getOrCreate(taskId, type);
	}

	public final void removeTask(int taskId) {
		tasks.remove(taskId);
	}
}
