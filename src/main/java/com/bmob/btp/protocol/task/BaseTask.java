/*
 * One outgoing request: subclasses build its packet, TaskManager keys it by sequence and type, and
 * TaskController reads the listener and request body from it.
 */
package com.bmob.btp.protocol.task;

import com.bmob.btp.callback.BaseListener;
import com.bmob.btp.constant.MessageType;
import com.bmob.btp.e.a.BaseRequest;
import com.bmob.btp.e.a.RequestBody;
import com.bmob.btp.protocol.MessagePacket;

import java.nio.ByteBuffer;

/**
 * 一个发往服务端的请求: 序号, 消息类型, 回调和请求体
 */
public abstract class BaseTask {

	private int sequence;
	private MessageType type;
	private BaseListener listener;
	private BaseRequest request;

	protected BaseTask(int sequence, MessageType type, BaseListener listener) {
		this.sequence = sequence;
		this.type = type;
		this.listener = listener;
	}

	public int getSequence() {
		return sequence;
	}

	public MessageType getType() {
		return type;
	}

	public BaseListener getListener() {
		return listener;
	}

	/**
	 * getRequest returns null until this is called; UploadTaskHandle casts the stored body to
	 * UploadHandshakeRequest.
	 */
	protected void setRequest(BaseRequest request) {
		this.request = request;
	}

	public BaseRequest getRequest() {
		return request;
	}

	/** 生成要发送的数据包 **/
	public abstract ByteBuffer buildPacket();

	/** GetBusiData数据包: 一个字节的业务类型, 然后是请求体 **/
	protected ByteBuffer buildBusiPacket(int sequence, int busiType, RequestBody body) {
		byte[] bytes = body.toBytes();
		// Byte 0 keeps only the low 8 bits of busiType: busiType 3 with a 4-byte body gives a
		// 5-byte payload of [3, b0..b3].
		byte[] payload = new byte[bytes.length + 1];
		payload[0] = (byte) busiType;
		System.arraycopy(bytes, 0, payload, 1, bytes.length);
		// The short cast fits the sequences from 1 to 32767 that TaskManager hands out.
		return new MessagePacket((short) sequence, MessageType.GetBusiData, payload).toByteBuffer();
	}
}
