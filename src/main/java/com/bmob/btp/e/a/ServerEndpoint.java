/*
 * Immutable holder for one server's address, port and type fields. All six values are stored as
 * given, with no range or null checks, and are only read back through the getters.
 */
package com.bmob.btp.e.a;

/**
 * 批量上传记录中的服务器信息
 */
public final class ServerEndpoint {

	private String ip;
	private int port;
	private int serverType;
	private int pipeVersion;
	private int netType;
	private int position;

	/**
	 * Argument order matters: ip, port, serverType, pipeVersion, netType, position.
	 */
	public ServerEndpoint(String ip, int port, int serverType, int pipeVersion, int netType, int position) {
		this.ip = ip;
		this.port = port;
		this.serverType = serverType;
		this.pipeVersion = pipeVersion;
		this.netType = netType;
		this.position = position;
	}

	public final String getIp() {
		return ip;
	}

	public final int getPort() {
		return port;
	}

	public final int getServerType() {
		return serverType;
	}

	public final int getPipeVersion() {
		return pipeVersion;
	}

	public final int getNetType() {
		return netType;
	}

	public final int getPosition() {
		return position;
	}
}
