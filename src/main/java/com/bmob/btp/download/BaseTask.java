package com.bmob.btp.download;

import android.os.Handler;
import android.os.Looper;

import com.bmob.btp.callback.BaseListener;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.code.ResultCode;
import com.bmob.btp.constant.MessageType;
import com.bmob.btp.e.Packet;
import com.bmob.btp.protocol.task.TaskController;
import com.bmob.btp.protocol.task.TaskState;

/**
 * Parent of the frame handlers: user callbacks are posted to the main looper, a null listener is skipped.
 */
public abstract class BaseTask implements Task {

	protected boolean finished;
	/** the frame being handled **/
	protected Packet frame;

	@Override
	public int getCommand() {
		return frame.getCommand();
	}

	@Override
	public MessageType getStatus() {
		return frame.getStatus();
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void clear() {
		frame = null;
	}

	protected void postResponse(InstancePostCallBack<?> callBack) {
		if (callBack.getInstanceCallback() != null) {
			new Handler(Looper.getMainLooper()).post(callBack);
		}
	}

	protected void postProgress(DownloadListener listener, final String path, int percent) {
		postResponse(new InstancePostCallBack<Integer>(listener, percent) {
			@Override
			protected void done() {
				((DownloadListener) getInstanceCallback()).onProgress(path, getResult());
			}
		});
	}

	/** reports the error and ends the task **/
	protected void postError(BaseListener listener, final int code, final String msg) {
		finished = true;
		postResponse(new InstancePostCallBack<String>(listener, msg) {
			@Override
			protected void done() {
				getInstanceCallback().onError(code, getResult());
			}
		});
	}

	/** puts the request in ERROR, reports the code with its message and ends the task **/
	protected void fail(TaskController t, BaseListener listener, int code) {
		t.setState(TaskState.ERROR);
		postError(listener, code, ResultCode.getMessage(ResultCode.fromValue(code)));
	}

	/** the reply's result code, 30000 + the two leading bytes **/
	protected static int resultCode(byte[] reply) {
		return 30000 + cn.bmob.v3.helper.codec.ByteCodec.toInt(new byte[] { reply[0], reply[1] });
	}

	/** the reply's text after the result code and the flag byte **/
	protected static String body(byte[] reply) {
		byte[] data = new byte[Math.max(0, reply.length - 3)];
		System.arraycopy(reply, 3, data, 0, data.length);
		return cn.bmob.v3.helper.codec.ByteCodec.bytesToString(data);
	}

	protected abstract static class InstancePostCallBack<T> implements Runnable {

		private final BaseListener listener;
		private final T result;

		public InstancePostCallBack(BaseListener listener, T result) {
			this.listener = listener;
			this.result = result;
		}

		public BaseListener getInstanceCallback() {
			return listener;
		}

		public T getResult() {
			return result;
		}

		protected abstract void done();

		@Override
		public void run() {
			done();
		}
	}
}
