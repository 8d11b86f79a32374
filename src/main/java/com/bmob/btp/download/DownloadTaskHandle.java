/*
 * Handles download packets that arrive on a socket for one task. Each packet starts with a
 * two-byte result code and a flag byte. A zero flag carries the handshake JSON: it sets up the
 * shared DownloadSession and then tells the server the byte offset to resume from. Any other flag
 * carries a file chunk, which is written at its place in the local file. When the session reports
 * it is complete, the task sends a FINISH packet, releases the session, marks itself DONE and
 * unregisters from TaskManager.
 */
package com.bmob.btp.download;

import android.content.Context;

import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.e.a.TransferInfo;
import com.bmob.btp.protocol.task.TaskController;
import com.bmob.utils.BmobLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * 专门处理下载过程中的指令操作
 *
 */
public class DownloadTaskHandle extends BaseTask{
	
	/**
	 * Per-context session shared across packets of the download; it holds the transfer parameters,
	 * file path and chunk bookkeeping that writeChunk and notifyServer depend on.
	 */
	private com.bmob.btp.session.DownloadSession session;
	/**
	 * Assigned only in handle, so getCommand and getStatus, and through them notifyServer and
	 * complete, work only after handle has run once.
	 */
	private com.bmob.btp.e.Packet frame;
	private DownloadListener listener;
	private com.bmob.btp.e.a.DownloadHandshakeRequest request;
	private com.bmob.net.socket.Connection channel;
	private Context context;
	private TaskController taskController;
	/**记录当前任务类型**/
	private int taskType=0;
	
	@Override
	public final int getCommand() {
		return this.frame.getCommand();
	}
	
	@Override
	public final com.bmob.btp.constant.MessageType getStatus() {
		return this.frame.getStatus();
	}

	/**
	 * Stores the controller's packet, listener and request, then branches on the flag byte. A
	 * failing result code or any parse failure goes to the listener as an error; nothing is thrown
	 * to the caller.
	 */
	@Override
	public final void handle(Context context,com.bmob.net.socket.Connection channel,
			TaskController t) {
		this.context = context;
		this.session = com.bmob.btp.session.DownloadSession.getInstance(context);
		this.taskController = t;
		this.frame = t.getPacket();
		this.listener = (DownloadListener) t.getListener();
		this.request =  (com.bmob.btp.e.a.DownloadHandshakeRequest)t.getRequest();
		session.setRequest(this.request);
		this.channel = channel;
		try {
			byte[] buf = frame.getData();
			// Packet layout: bytes 0 and 1 hold the result code, byte 2 is the handshake/chunk
			// flag, and the payload starts at index 3.
			final int RESULT_LENGTH = 2;
			byte[] resultBytes = new byte[RESULT_LENGTH];
			for (int c = 0; c < RESULT_LENGTH; c++) {
				resultBytes[c] = buf[c];
			}
			byte flag = buf[RESULT_LENGTH];
			// The decoded code is offset by 30000 before the ResultCode lookup; for example, raw
			// bytes decoding to 5 become 30005.
			int resultCode = 30000
					+ cn.bmob.v3.helper.codec.ByteCodec.toInt(resultBytes);
			com.bmob.btp.code.ResultCode result = com.bmob.btp.code.ResultCode.fromValue(resultCode);
			if (result == com.bmob.btp.code.ResultCode.Success) {
				if (flag == 0) {
					 /**分块传输的身份验证信息以及文件信息**/
					int dataLength = buf.length-RESULT_LENGTH-1;
					byte[] data = new byte[dataLength];
					for (int c = 0; c < dataLength; c++) {
						data[c] = buf[c + RESULT_LENGTH+1];
					}
					String json = cn.bmob.v3.helper.codec.ByteCodec.bytesToString(data);
					BmobLog.i("CommandDownload \u63a5\u6536\u5230\u7684\u6587\u4ef6\u63e1\u624b\u4fe1\u606f\uff1a"+json);
					TransferInfo info =new  TransferInfo(new JSONObject(json));
					this.session.setTransferInfo(info);
					// initTransfer is called only after setTransferInfo, because the session needs
					// the handshake parameters first.
					this.session.initTransfer();
					taskType = this.request.getType();
					t.setState(com.bmob.btp.protocol.task.TaskState.PROGRESS);
					//非续点下载默认前面的字节数为0，否则就是已下载文件的字节数
					int offset = 0;
					if(taskType == com.bmob.btp.code.DownloadFlag.START){		//全新下载
						offset = 0;
					}else if(taskType == com.bmob.btp.code.DownloadFlag.RESUME){//断点下载
						// RESUME and CONTINUE both start from the bytes already on disk. START, or
						// an unknown type, keeps the offset at 0.
						offset = session.getDownloadedBytes();
					}else if(taskType == com.bmob.btp.code.DownloadFlag.CONTINUE){//接着之前的进度下载
						offset = session.getDownloadedBytes();
					}
					/**通知服务端断点位移量**/
					this.notifyServer(com.bmob.btp.code.DownloadFlag.START,offset);
				} else {
					/**写入文件块数据**/
					writeChunk(buf);
				}
			} else {
				BmobLog.i("CommandDownload-->\u72b6\u6001\u7801\u9519\u8bef\uff1a"+resultCode);
				postError(listener,
						resultCode, com.bmob.btp.code.ResultCode.getMessage(result));
			}
		} catch (Exception e) {
			BmobLog.i("CommandDownload-->\u89e3\u6790\u6570\u636e\u5305\u9519\u8bef\uff1a"+e);
			postError(listener,
					com.bmob.btp.code.ResultCode.SDK_ERROR_PARSE_EXCEPTION.getValue(),
					e.getMessage());
		}
		
	}

	
	@Override
	public final boolean isFinished() {
		// The flag is set to true by complete(), or by postError() when the download fails.
		return finished;
	}

	@Override
	public final void clear() {
	}
	
	/**<p>将文件块写入本地文件<br>
	 * 文件为压缩类型时先用GZIP算法解压
	 * 用随机访问的文件读写方式，因为下载的文件分块儿</p>
	*/
	private void writeChunk(byte[] buf){
		// The chunk sequence field is 2 bytes wide when nodeCount is 0 and 4 bytes when it is 1;
		// any other value keeps 2.
		int sequenceLength=2;	//默认是2字节，若是4字节的则在分块儿长度中会体现出来
		int nodeCount = session.getTransferInfo().getNodeCount();
		// byte[]分块序号数组
		if(nodeCount == 0){
			sequenceLength = 2;
		}else if(nodeCount ==1){
			sequenceLength=4;
		}
		// The minimum length is 2 result bytes + 1 flag byte + sequenceLength sequence bytes, so the
		// payload may be empty but the header may not.
		if (buf == null || buf.length < 3 + sequenceLength) {
			throw new IllegalArgumentException("chunk packet too short");
		}
		byte[] sequenceBytes = new byte[sequenceLength];
		for (int c = 0; c < sequenceBytes.length; c++) {
			sequenceBytes[c] = buf[c + 3];
		}
		int chunkSequence = cn.bmob.v3.helper.codec.ByteCodec.toInt(sequenceBytes);
		//分段儿单位
		int bufferSize = session.getBufferSize();
		if (bufferSize <= 0 || chunkSequence < 0
				|| chunkSequence >= session.getChunkCount()) {
			throw new IllegalArgumentException("chunk out of range: " + chunkSequence);
		}
		//当前文件块的开始位置
		long start = (long) chunkSequence * bufferSize;
		RandomAccessFile file =null;
		try{
			file = new RandomAccessFile(session.getFilePath(), "rw");
			// 设置开始写文件的位置
			file.seek(start);
			int chunkLength = buf.length - 3-sequenceLength;
			// byte[]分块数据
			byte[] chunk = new byte[chunkLength];
			for (int c = 0; c < chunkLength; c++) {
				chunk[c] = buf[c + 3 + sequenceLength];
			}
			// A compressed chunk is inflated through a cache of bufferSize bytes, and its
			// decompressed total may not exceed bufferSize. Anything longer would spill into the
			// next chunk's slot.
			if(session.getCompressType() ==1){	//文件是压缩文件则样先解压在写入
				//byte[]文件块解压缓存数组
				byte[] inflated =new byte[session.getBufferSize()];
				// byte[]链接Stream
				ByteArrayInputStream in = new ByteArrayInputStream(chunk);
				GZIPInputStream gzipIn = new GZIPInputStream(in);
				
				int count;
				long written = 0;
		        while ((count = gzipIn.read(inflated, 0, bufferSize)) != -1) {	// 首先获得缓冲大小
		        	written += count;
		        	if (written > bufferSize) {
		        		gzipIn.close();
		        		throw new IOException("decompressed chunk exceeds buffer size");
		        	}
		        	file.write(inflated, 0, count);
		        }
		        gzipIn.close();
			}else{
				// An uncompressed payload is capped at bufferSize for the same reason: the next
				// sequence's slot starts right after this one.
				if (chunk.length > bufferSize) {
					throw new IOException("chunk exceeds buffer size");
				}
				// 写入文件块数据
				file.write(chunk, 0, chunk.length);
			}
			// The index is saved only after a successful write; an exception skips it and the
			// progress callback, and goes to the listener as an error.
			this.session.saveChunkIndex(chunkSequence);
			int percent = 0;
			// Progress counts the chunks before this one; buffer 1000, sequence 4 and file size
			// 10000 give 40. The last chunk computes 100.
			if ((chunkSequence + 1) == session.getChunkCount()) {
				percent = 100;
			} else {
				percent = (int) (((double) (session.getBufferSize() * chunkSequence) / session.getFileSize()) * 100);
			}
			// The value is clamped to 99 so that 100 is reported only by complete().
			if (percent >= 100) {
				percent = 99;	
			}
			/**回调下载进度**/
			postProgress(listener,session.getFilePath(),percent);	// 调度下载进度
		 }catch (Exception e) {
			 postError(listener,
					 com.bmob.btp.code.ResultCode.SDK_ERROR_PARSE_EXCEPTION.getValue(),
					 e.getMessage());
		 }finally{
			 // The finally block checks for completion even when the write failed, so the finish
			 // sequence runs whenever the session reports the file complete.
			 if(session.isComplete()){
				 complete();
			 }
			 if(file != null){
				 try {
					file.close();
				} catch (IOException e) {
				}
			 }
		 }
	}
	/**下载结束之后的一系列收尾工作**/
	private void complete(){
		/**通知进度100%**/
		postProgress(listener,session.getFilePath(),100);	// 调度下载进度(100)
		/**通知下载完成文件路径**/
		String path = session.getFilePath();
		// onSuccess receives the file path. The FINISH packet is built from session data before
		// release() runs. After that the task is marked finished and DONE, and its command/status
		// pair is unregistered.
		postResponse(new InstancePostCallBack<String>(listener,path) {
			
			@Override
			protected void done() {
				((DownloadListener)getInstanceCallback()).onSuccess(getResult());
			}
		});
		/**反馈任务完成的数据包**/
		notifyServer(com.bmob.btp.code.DownloadFlag.FINISH,
				session.getCompletedSize());
		//释放内存
		session.release();
		/**标识任务已完成**/
		finished = true;
		taskController.setState(com.bmob.btp.protocol.task.TaskState.DONE);
		/**完全下载完成，移除注册**/
		com.bmob.btp.protocol.task.TaskManager.getInstance(context)
				.unregister(getCommand(), getStatus());
	}
	
	/**作用：下载过程中客户端通知服务端关于下载情况的请求数据包<br>
	 * type为此次请求的类型
	 * value为服务端启动断点下载开始位移量**/
	private void notifyServer(int type , int value){
		// The reply reuses the inbound frame's command and status with a session-built body. A
		// closed or null channel puts the task into ERROR and reports a socket failure.
		try {
			com.bmob.btp.e.OutboundPacket packet= new com.bmob.btp.e.OutboundPacket(
					(short) getCommand(), getStatus(), session.buildNotifyData(type, value));
			if (channel != null && channel.isOpen()) {
				channel.write(packet.toByteBuffer());
			} else {
				taskController.setState(com.bmob.btp.protocol.task.TaskState.ERROR);
				postError(
						listener,
						com.bmob.btp.code.ResultCode.SDK_ERROR_CONNECT_SOCKET_FAIL
								.getValue(),com.bmob.btp.code.ResultCode.getMessage(com.bmob.btp.code.ResultCode.SDK_ERROR_CONNECT_SOCKET_FAIL));
			}
		} catch (Exception e) {
			// A failure while building or writing the packet is only logged; the listener is not
			// told.
			BmobLog.i("notifyServer--->type = " + type + "\u9519\u8bef\u5f02\u5e38\uff1a"+ e.getMessage());
		}
	}
}
