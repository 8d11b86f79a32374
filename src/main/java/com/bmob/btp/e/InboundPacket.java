/*
 * Immutable-by-use packet received from the server: command number, status and raw payload,
 * exposed through the Packet getters.
 */
package com.bmob.btp.e;

public final class InboundPacket implements Packet {

	/**
	 * 命令
	 */
	private short command;
	
	/**
	 * 状态
	 */
	private com.bmob.btp.constant.MessageType status;
	
	/**
	 * 数据
	 */
	private byte[] data;
	
	public InboundPacket(){}
	
	public InboundPacket(short command,com.bmob.btp.constant.MessageType status, byte[] data) {
		this.command = command;
		this.status = status;
		this.data = data;
	}

	@Override
	public final byte[] getData() {
		return data;
	}

	@Override
	public final com.bmob.btp.constant.MessageType getStatus() {
		return status;
	}

	@Override
	public final short getCommand() {
		return command;
	}
	
}
