/*
 * Drives an upload from the server's replies. After the result-code check, a plan reply records
 * the upload in TransferDb and streams every remaining chunk of the local file. A result reply
 * drops that record and hands the file name, URL and BmobFile to the listener. meta carries the
 * plan from one reply to the other, so the plan must be handled first.
 */
package com.bmob.btp.download;

import android.content.Context;

import com.bmob.btp.callback.UploadListener;
import com.bmob.btp.code.ResultCode;
import com.bmob.btp.constant.MessageType;
import com.bmob.btp.e.OutboundPacket;
import com.bmob.btp.e.a.UploadMeta;
import com.bmob.btp.e.a.StatusResponse;
import com.bmob.btp.protocol.message.UploadHandshakeRequest;
import com.bmob.btp.protocol.task.TaskController;
import com.bmob.btp.protocol.task.TaskState;
import com.bmob.db.TransferDb;
import com.bmob.net.socket.Connection;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONObject;

import cn.bmob.v3.datatype.BmobFile;

/**
 * Upload replies. Flag 0 carries the chunk plan (UploadMeta): the chunks from the first one the
 * server lacks to the last are sent at once, [1][index u32][bytes]. Flag 2 carries the result
 * (StatusResponse) once the server holds the whole file.
 */
public final class UploadTaskHandle extends BaseTask {

	private UploadMeta meta;

	@Override
	public final void handle(Context context, Connection channel, TaskController t) {
		frame = t.getPacket();
		UploadListener listener = (UploadListener) t.getListener();
		UploadHandshakeRequest request = (UploadHandshakeRequest) t.getRequest();
		try {
			byte[] buf = frame.getData();
			int resultCode = resultCode(buf);
			if (resultCode != ResultCode.Success.getValue()) {
				fail(t, listener, resultCode);
				return;
			}
			JSONObject json = new JSONObject(body(buf));
			// Byte 2 of the frame data picks the branch: 0 is the plan, and any other value is
			// treated as the result.
			if (buf[2] == 0) {
				meta = new UploadMeta(json);
				File file = new File(request.getFilePath());
				// The path, name, size and modification time are recorded before any chunk is
				// sent, so an upload cut off midway still leaves its record in TransferDb.
				TransferDb.getInstance(context).saveUpload(request.getFilePath(), request.getFileName(),
						request.getFileSize(), file.lastModified());
				t.setState(TaskState.PROGRESS);
				sendChunks(channel, request, listener);
			} else {
				StatusResponse status = new StatusResponse(json);
				if (status.getResultCode() != 0) {
					// The server's own code is moved into the 30000 range: status code 5 is
					// reported as 30005.
					fail(t, listener, 30000 + status.getResultCode());
					return;
				}
				TransferDb.getInstance(context).removeUpload(request.getFilePath());
				final String url = meta.getFileInfo().getFullUrl();
				final BmobFile file = new BmobFile(status.getFileName(), meta.getFileInfo().getGroup(), url);
				postProgress(listener, 100);
				postResponse(new InstancePostCallBack<String>(listener, status.getFileName()) {
					@Override
					protected void done() {
						((UploadListener) getInstanceCallback()).onSuccess(getResult(), url, file);
					}
				});
				// Setting finished lets TaskManager.onFrame drop this request and close the
				// connection if no other request uses it.
				finished = true;
				t.setState(TaskState.DONE);
			}
		} catch (IOException e) {
			t.setState(TaskState.ERROR);
			// Any IOException, whether from reading the local file or from writing the socket, is
			// reported with the socket-fail code.
			postError(listener, ResultCode.SDK_ERROR_CONNECT_SOCKET_FAIL.getValue(), e.toString());
		} catch (Exception e) {
			t.setState(TaskState.ERROR);
			postError(listener, ResultCode.SDK_ERROR_PARSE_EXCEPTION.getValue(), e.toString());
		}
	}

	private void sendChunks(Connection channel, UploadHandshakeRequest request, UploadListener listener)
			throws IOException {
		int bufferSize = meta.getBufferSize();
		int chunkCount = meta.getChunkCount();
		RandomAccessFile in = new RandomAccessFile(request.getFilePath(), "r");
		try {
			// Chunks run from the server's sequence to chunkCount - 1. With bufferSize 1000,
			// fileSize 2500, chunkCount 3 and sequence 1, chunk 1 covers bytes 1000..1999 and
			// chunk 2 covers the last 500 bytes.
			for (int i = meta.getSequence(); i < chunkCount; i++) {
				long start = (long) i * bufferSize;
				// The length is at most bufferSize, so the int cast holds. It is never negative,
				// so a chunk past the end of the file is sent empty.
				int length = (int) Math.max(0, Math.min(bufferSize, request.getFileSize() - start));
				byte[] data = new byte[5 + length];
				data[0] = 1;
				System.arraycopy(cn.bmob.v3.helper.codec.ByteCodec.toBytes(i), 0, data, 1, 4);
				in.seek(start);
				in.readFully(data, 5, length);
				channel.write(new OutboundPacket((short) getCommand(), MessageType.UpLoad, data).toByteBuffer());
				// Progress stops at 99 here so that 100 is posted only with the result; in the
				// example above, chunk 1 gives 66 and chunk 2 gives 99.
				postProgress(listener, Math.min(99, (i + 1) * 100 / chunkCount));
			}
		} finally {
			in.close();
		}
	}

	private void postProgress(UploadListener listener, int ratio) {
		postResponse(new InstancePostCallBack<Integer>(listener, ratio) {
			@Override
			protected void done() {
				((UploadListener) getInstanceCallback()).onProgress(getResult());
			}
		});
	}

	@Override
	public final void clear() {
		super.clear();
		meta = null;
	}
}
