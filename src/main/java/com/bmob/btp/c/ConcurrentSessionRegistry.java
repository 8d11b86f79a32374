/*
 * Maps each remote address to a SessionRegistry that holds that address's tasks. register must be
 * called for an address before getTask or removeTask, because both look the registry up directly.
 * Registering an address again keeps the first registry, and the new channel is ignored.
 */
package com.bmob.btp.c;

import com.bmob.btp.download.Task;

import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentSessionRegistry implements SessionManager {

	private final Map<SocketAddress, SessionRegistry> sessions = new ConcurrentHashMap<SocketAddress, SessionRegistry>();

	@Override
	public final Task getTask(SocketAddress address, int taskId,
			com.bmob.btp.constant.MessageType type) {
		SessionRegistry registry = sessions.get(address);
		return registry.getTask(taskId, type);
	}

	@Override
	public final void removeTask(SocketAddress address, int taskId) {
		SessionRegistry registry = sessions.get(address);
		registry.removeTask(taskId);
	}

	@Override
	public final void register(SocketAddress address, com.bmob.net.socket.Connection channel) {
		if (!sessions.containsKey(address)) {
			SessionRegistry registry = new SessionRegistry(channel);
			sessions.putIfAbsent(address, registry);
		}
	}
	
}
