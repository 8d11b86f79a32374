/*
 * Handles a busi-data or address-tracker reply frame taken from the controller. If the two-byte
 * result code is not Success, the task fails at once. Otherwise the text after byte 3 is parsed as
 * JSON and turned into a result chosen by the busi type in byte 2, and a nonzero code inside that
 * JSON also fails the task. A successful result is posted to the listener, cast to the listener
 * type that busi type implies, and the controller moves to DONE. Any exception sets ERROR and
 * reports SDK_ERROR_PARSE_EXCEPTION with the exception text.
 */
package com.bmob.btp.download;

import android.content.Context;

import com.bmob.btp.callback.BaseListener;
import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.GetAccessUrlListener;
import com.bmob.btp.callback.SubmitListener;
import com.bmob.btp.callback.ThumbnailListener;
import com.bmob.btp.code.ResultCode;
import com.bmob.btp.constant.MessageType;
import com.bmob.btp.e.a.FileDescriptor;
import com.bmob.btp.e.a.FileMeta;
import com.bmob.btp.e.a.ListResponse;
import com.bmob.btp.e.a.ServerInfo;
import com.bmob.btp.e.a.StatusResponse;
import com.bmob.btp.protocol.task.TaskController;
import com.bmob.btp.protocol.task.TaskState;
import com.bmob.net.socket.Connection;
import com.bmob.utils.BmobLog;

import org.json.JSONObject;

import cn.bmob.v3.datatype.BmobFile;

/**
 * GetBusiData replies, [rc][busi type][json], each read by the parser of its busi type, and the
 * address tracker's reply (ServerInfo), which is only logged.
 */
public final class BusiTaskHandle extends BaseTask {


	@Override
	public final void handle(Context context, Connection channel, TaskController t) {
		frame = t.getPacket();
		BaseListener listener = t.getListener();
		try {
			byte[] buf = frame.getData();
			int resultCode = resultCode(buf);
			if (resultCode != ResultCode.Success.getValue()) {
				fail(t, listener, resultCode);
				return;
			}
			JSONObject json = new JSONObject(body(buf));
			// busiType is read as a signed byte even for tracker frames; the posted callback still
			// branches on it, and for a tracker frame it uses the Object path unless the byte is
			// 1, 4 or 7.
			final int busiType = buf[2];
			Object result;
			int code = 0;
			if (frame.getStatus() == MessageType.Extra_Address_Tracker) {
				ServerInfo info = new ServerInfo(json);
				BmobLog.i("AddressTracker --> ip = " + info.getIp() + ", st = " + info.getStartTime());
				result = info;
			} else if (busiType == 0) {
				result = new ListResponse(json);
			} else if (busiType == 1) {
				FileMeta meta = new FileMeta(json);
				code = meta.getResultCode();
				// For a thumbnail, only the target file name is passed on, which ThumbnailListener
				// expects.
				result = meta.getTargetFileName();
			} else if (busiType == 7) {
				FileDescriptor descriptor = new FileDescriptor(json);
				result = new BmobFile(descriptor.getFilename(), descriptor.getGroup(), descriptor.getFullUrl());
			} else {
				StatusResponse status = new StatusResponse(json);
				code = status.getResultCode();
				// Type 4 passes just the file name for SubmitListener; other types pass the whole
				// StatusResponse.
				result = busiType == 4 ? status.getFileName() : status;
			}
			if (code != 0) {
				// Example: an embedded code of 1 gives 30001, so the listener gets FILE_NOT_FOUND
				// and its message.
				fail(t, listener, 30000 + code);
				return;
			}
			postResponse(new InstancePostCallBack<Object>(listener, result) {
				@Override
				protected void done() {
					if (busiType == 1) {
						((ThumbnailListener) getInstanceCallback()).onSuccess((String) getResult());
					} else if (busiType == 4) {
						((SubmitListener) getInstanceCallback()).onSuccess((String) getResult());
					} else if (busiType == 7) {
						((GetAccessUrlListener) getInstanceCallback()).onSuccess((BmobFile) getResult());
					} else {
						((CommonListener) getInstanceCallback()).onSuccess(getResult());
					}
				}
			});
			// postResponse only queues the callback, so the task is marked finished and DONE
			// before the listener actually runs.
			finished = true;
			t.setState(TaskState.DONE);
		} catch (Exception e) {
			t.setState(TaskState.ERROR);
			postError(listener, ResultCode.SDK_ERROR_PARSE_EXCEPTION.getValue(), e.toString());
		}
	}
}
