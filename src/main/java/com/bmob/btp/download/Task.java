package com.bmob.btp.download;

import android.content.Context;

import com.bmob.btp.constant.MessageType;
import com.bmob.btp.protocol.task.TaskController;
import com.bmob.net.socket.Connection;

/**
 * Handles the frames of one request that come back on a connection.
 */
public interface Task {

	int getCommand();

	MessageType getStatus();

	void handle(Context context, Connection channel, TaskController t);

	boolean isFinished();

	void clear();
}
