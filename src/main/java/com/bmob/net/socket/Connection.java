package com.bmob.net.socket;

import com.bmob.btp.constant.MessageType;
import com.bmob.btp.e.InboundPacket;
import com.bmob.btp.protocol.task.TaskManager;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

/**
 * One blocking socket to the file server. Writes are synchronized; a reader thread splits what
 * comes in into frames, len u16 | command u16 | status u8 | data (little-endian), and hands them
 * to the TaskManager; at the end of the stream or on an error the connection is closed.
 */
public final class Connection implements Runnable {

	private final SocketChannel channel;
	private final SocketAddress remoteAddress;
	private final TaskManager sink;

	public Connection(String host, int port, TaskManager sink) throws IOException {
		this.channel = SocketChannel.open(new InetSocketAddress(host, port));
		this.remoteAddress = channel.getRemoteAddress();
		this.sink = sink;
		Thread reader = new Thread(this, "btp-" + remoteAddress);
		reader.setDaemon(true);
		reader.start();
	}

	public boolean isOpen() {
		return channel.isOpen();
	}

	public SocketAddress getRemoteAddress() {
		return remoteAddress;
	}

	public synchronized void write(ByteBuffer buffer) throws IOException {
		while (buffer.hasRemaining()) {
			channel.write(buffer);
		}
	}

	public void close() {
		try {
			channel.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				ByteBuffer head = read(2);
				ByteBuffer frame = read(head.getShort() & 0xFFFF);
				short command = frame.getShort();
				MessageType status = MessageType.fromValue(frame.get() & 0xFF);
				byte[] data = new byte[frame.remaining()];
				frame.get(data);
				sink.onFrame(this, new InboundPacket(command, status, data));
			}
		} catch (Exception e) {
			close();
			sink.onClosed(this);
		}
	}

	private ByteBuffer read(int length) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		while (buffer.hasRemaining()) {
			if (channel.read(buffer) < 0) {
				throw new EOFException();
			}
		}
		buffer.flip();
		return buffer;
	}
}
