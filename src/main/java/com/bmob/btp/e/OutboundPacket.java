/*
 * Packet built on the client and serialized for sending. The wire frame is a 2-byte length, a
 * 2-byte command, a 1-byte status and then the data. The length counts everything after itself, so
 * it is the data length plus 3. For example, 10 data bytes give a length field of 13 and a 15-byte
 * frame.
 */
package com.bmob.btp.e;

import java.nio.ByteBuffer;

/**客户端发送到服务端的数据包**/
public  class OutboundPacket
        implements Packet {
    /**协议规定长度**/
    private short cachedSize;

    /**命令**/
    private short command;

    /**状态**/
    private com.bmob.btp.constant.MessageType status;

    /**数据**/
    private byte[] data;

    /**实体转换-字节数组**/
    public ByteBuffer toByteBuffer() {
        // dLength is 0 for null data, which leaves a 5-byte header-only frame with length field 3.
        int dLength;
        
        byte[] cmd = cn.bmob.v3.helper.codec.ByteCodec.toBytes(this.command);
        byte sta = (byte) this.status.getValue();
        if (this.data != null) {
        	dLength = this.data.length;
        } else {
        	dLength = 0;
        }
        byte[] dataLength
                = cn.bmob.v3.helper.codec.ByteCodec.toBytes(dLength+3);
        // The buffer is sized from getSize(), which must match HEADER_SIZE + data length or the
        // copy loop would overrun.
        byte[] buf = new byte[this.getSize()];
        /**此buf结构为分块对数据包进行合成，主要有长度、命令/状态码和数据三部分，长度就是从命令信息到数据的距离**/
        //长度
        buf[0] = dataLength[0];
        buf[1] = dataLength[1];
        //命令
        buf[2] = cmd[0];
        buf[3] = cmd[1];
        //状态码
        buf[4] = sta;
        //数据
        if (this.data != null) {
	        for (int c=0; c<dLength; c++) {
	            buf[c + 5] = this.data[c];
	        }    
        }
        
        
        return ByteBuffer.wrap(buf);
    }

    /**实现该接口的get属性方法而已，略**/
    @Override
	public byte[] getData() {
		return data;
	}

	@Override
	public com.bmob.btp.constant.MessageType getStatus() {
		return status;
	}

	@Override
	public short getCommand() {
		return command;
	}

	/**
     * 命令头部大小，包含2个byte的数据长度、2个byte的命令号和1个byte的状态码
     */
    private static final short HEADER_SIZE = 2 + 2 + 1;

    /**
     * 如果 data 为空，则长度为HEADER_SIZE，否则为HEADER_SIZE加上数据长度
     *
     * @return 当前命令的实际长度
     */
    public short getSize() {
        // The size is computed on first use and cached. A later change to data would not update
        // it, and the value is held in a short.
        if (this.cachedSize == 0) {
            this.cachedSize =(short) (this.data == null ? HEADER_SIZE : HEADER_SIZE
                    + this.data.length);
        }
        return this.cachedSize;
    }

    /**
     * 用指定的数据构造一个发往服务器的数据包
     *
     * @param command 命令号
     * @param data    命令传输的实际数据
     * @param status  状态信息
     */
    public OutboundPacket(short command,
    							com.bmob.btp.constant.MessageType status, byte[] data) {
        this.command = command;
        this.status = status;
        this.data = data;
    }
}
