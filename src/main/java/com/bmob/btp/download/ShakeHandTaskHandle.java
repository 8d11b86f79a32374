package com.bmob.btp.download;

import android.content.Context;

import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.btp.code.ResultCode;
import com.bmob.btp.constant.MessageType;
import com.bmob.btp.e.a.ConnectionInfo;
import com.bmob.btp.e.a.ShakeHandResponse;
import com.bmob.btp.protocol.task.TaskController;
import com.bmob.btp.protocol.task.TaskState;
import com.bmob.net.socket.Connection;

import org.json.JSONObject;

/**
 * Reads the reply to handshake one (ConnectionInfo) or two (ShakeHandResponse) and hands it to the
 * listener right away, on the reader thread, so that the next request is sent on this connection
 * before the handshake is unregistered.
 */
public final class ShakeHandTaskHandle extends BaseTask {


	@Override
	public final void handle(Context context, Connection channel, TaskController t) {
		frame = t.getPacket();
		ShakeHandListener listener = (ShakeHandListener) t.getListener();
		Object reply;
		try {
			byte[] buf = frame.getData();
			int resultCode = resultCode(buf);
			if (resultCode != ResultCode.Success.getValue()) {
				fail(t, listener, resultCode);
				return;
			}
			JSONObject json = new JSONObject(body(buf));
			if (frame.getStatus() == MessageType.ShakeHands_One) {
				reply = new ConnectionInfo(json);
			} else {
				ShakeHandResponse response = new ShakeHandResponse(json).prepareKey(frame.getCommand(),
						MessageType.ShakeHands_Two);
				if (response.getResultCode() != 0) {
					fail(t, listener, 30000 + response.getResultCode());
					return;
				}
				reply = response;
			}
		} catch (Exception e) {
			t.setState(TaskState.ERROR);
			postError(listener, ResultCode.SDK_ERROR_PARSE_EXCEPTION.getValue(), e.toString());
			return;
		}
		finished = true;
		t.setState(TaskState.DONE);
		listener.onSuccess(reply);
	}
}
