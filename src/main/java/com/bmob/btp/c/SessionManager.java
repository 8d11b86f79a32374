/*
 * Contract for tracking transfer tasks by remote socket address and task id, with one connection
 * registered per address.
 */
package com.bmob.btp.c;

import com.bmob.btp.download.Task;

import java.net.SocketAddress;

/**
 * 保存每个SocketAddress的所有下载或上传的任务
 *
 */
public interface SessionManager {
	
	public Task getTask(SocketAddress address, int taskId, com.bmob.btp.constant.MessageType type) ;
	
	public void removeTask(SocketAddress address, int taskId);
	
	public void register(SocketAddress address, com.bmob.net.socket.Connection channel) ;
	
}
