/*
 * Only names the outgoing request packet type; all three values go straight to OutboundPacket
 * unchanged.
 */
package com.bmob.btp.protocol;

import com.bmob.btp.constant.MessageType;
import com.bmob.btp.e.OutboundPacket;

/** 客户端发送的请求数据包: 命令位为请求序号, 状态位为消息类型 **/
public final class MessagePacket extends OutboundPacket {

	public MessagePacket(short sequence, MessageType type, byte[] data) {
		super(sequence, type, data);
	}
}
