/*
 * Entry point for file-service jobs. Each public method builds a request numbered by
 * TaskManager.nextSequence() and passes it to start. upload is the only one that first checks its
 * path. start runs on a new thread: it opens the first connection and submits handshake one. That
 * handshake's success callback starts shakeHandTwo, and handshake two's success callback submits
 * the job, so each step waits for the previous one. Connection failures reach the listener through
 * postError; handshake errors go through fail. The single instance is replaced whenever a
 * different application context is seen.
 */
package com.bmob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bmob.btp.callback.BaseListener;
import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.GetAccessUrlListener;
import com.bmob.btp.callback.ShakeHandListener;
import com.bmob.btp.callback.SubmitListener;
import com.bmob.btp.callback.ThumbnailListener;
import com.bmob.btp.callback.UploadListener;
import com.bmob.btp.code.ResultCode;
import com.bmob.btp.e.a.BatchItem;
import com.bmob.btp.e.a.ConnectionInfo;
import com.bmob.btp.e.a.TransferRequest;
import com.bmob.btp.protocol.message.UploadSource;
import com.bmob.btp.protocol.task.AccessUrlRequest;
import com.bmob.btp.protocol.task.AddressTrackerRequest;
import com.bmob.btp.protocol.task.BaseTask;
import com.bmob.btp.protocol.task.BatchUploadTaskRequest;
import com.bmob.btp.protocol.task.BusiDataRequest;
import com.bmob.btp.protocol.task.DownloadStartRequest;
import com.bmob.btp.protocol.task.PayloadRequest;
import com.bmob.btp.protocol.task.ShakeHandOneRequest;
import com.bmob.btp.protocol.task.ShakeHandTwoRequest;
import com.bmob.btp.protocol.task.SubmitTaskRequest;
import com.bmob.btp.protocol.task.TaskManager;
import com.bmob.btp.protocol.task.ThumbnailRequest;
import com.bmob.btp.protocol.task.UploadRequest;
import com.bmob.net.socket.Connection;
import com.bmob.video.BmobSliceTask;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * The file service. Every job runs on its own thread: connect to the file server (system property
 * bmob.btp.address = host:port, else the loopback address and port 7070), handshake one, connect
 * to the address it names if that is another one, handshake two, then the job's request. The
 * callbacks come on the main thread.
 */
public final class BmobProFile {

	private static final int DEFAULT_PORT = 7070;
	private static BmobProFile instance;

	private final Context context;

	private BmobProFile(Context context) {
		this.context = context;
	}

	public static synchronized BmobProFile getInstance(Context context) {
		Context app = context.getApplicationContext();
		// The method is synchronized so concurrent callers share one instance; a new application
		// context replaces it.
		if (instance == null || instance.context != app) {
			instance = new BmobProFile(app);
		}
		return instance;
	}

	public void upload(String filePath, UploadListener listener) {
		// isFile is false for directories and missing paths; the error is posted and nothing is
		// sent.
		if (!new File(filePath).isFile()) {
			postError(listener, ResultCode.SDK_ERROR_FILE_NOT_FOUND, filePath);
			return;
		}
		start(new UploadRequest(context, manager().nextSequence(), filePath, listener));
	}

	public void download(String fileName, DownloadListener listener) {
		start(new DownloadStartRequest(context, manager().nextSequence(), fileName, listener));
	}

	public void getThumbnail(String fileName, int position, ThumbnailListener listener) {
		start(new ThumbnailRequest(manager().nextSequence(), fileName, position, listener));
	}

	public void getAccessURL(String fileName, GetAccessUrlListener listener) {
		start(new AccessUrlRequest(manager().nextSequence(), fileName, listener));
	}

	public void batchUpload(UploadSource source, List<BatchItem> items, CommonListener listener) {
		start(new BatchUploadTaskRequest(manager().nextSequence(), source, items, listener));
	}

	public void getBusiData(CommonListener listener) {
		start(new BusiDataRequest(manager().nextSequence(), listener));
	}

	public void submitSliceTask(BmobSliceTask task, SubmitListener listener) {
		start(new SubmitTaskRequest(manager().nextSequence(), task, listener));
	}

	public void sendPayload(TransferRequest request, CommonListener listener) {
		start(new PayloadRequest(manager().nextSequence(), request, listener));
	}

	/** asks the server for the address and time it sees; the reply is only logged **/
	public void trackAddress() {
		start(new AddressTrackerRequest(context, manager().nextSequence()));
	}

	private TaskManager manager() {
		return TaskManager.getInstance(context);
	}

	private void start(final BaseTask job) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String address = System.getProperty("bmob.btp.address");
				String host = InetAddress.getLoopbackAddress().getHostAddress();
				int port = DEFAULT_PORT;
				// The check lastIndexOf(':') > 0 needs a non-empty host before the last colon;
				// "h:8080" gives host "h" and port 8080, while a value without such a colon falls
				// back to loopback and 7070.
				if (address != null && address.lastIndexOf(':') > 0) {
					host = address.substring(0, address.lastIndexOf(':'));
					port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
				}
				final Connection first;
				try {
					// If connecting throws, the job's listener gets SDK_ERROR_CONNECT_SOCKET_FAIL
					// with the exception text, and no handshake or job is sent.
					first = manager().connect(host, port);
				} catch (Exception e) {
					postError(job.getListener(), ResultCode.SDK_ERROR_CONNECT_SOCKET_FAIL, e.toString());
					return;
				}
				manager().submit(first, new ShakeHandOneRequest(context, manager().nextSequence(), new ShakeHandListener() {
					@Override
					public void onSuccess(Object reply) {
						// The reply of handshake one is cast to ConnectionInfo, which names the
						// host and port for the second handshake.
						shakeHandTwo(first, (ConnectionInfo) reply, job);
					}

					@Override
					public void onError(int statuscode, String errormsg) {
						fail(job, statuscode, errormsg);
					}
				}));
			}
		}).start();
	}

	/** runs on the reader thread of the first connection, before handshake one is unregistered **/
	private void shakeHandTwo(Connection first, ConnectionInfo info, final BaseTask job) {
		Connection connection = first;
		try {
			// If the named address equals the first connection's remote address, that connection
			// is reused; otherwise a new one is opened, and both handshake two and the job use it.
			if (!new InetSocketAddress(info.getHost(), info.getPort()).equals(first.getRemoteAddress())) {
				connection = manager().connect(info.getHost(), info.getPort());
			}
		} catch (Exception e) {
			postError(job.getListener(), ResultCode.SDK_ERROR_CONNECT_SOCKET_FAIL, e.toString());
			return;
		}
		final Connection second = connection;
		manager().submit(second, new ShakeHandTwoRequest(context, manager().nextSequence(), info, new ShakeHandListener() {
			@Override
			public void onSuccess(Object reply) {
				// The job is submitted only after handshake two succeeds, on the same connection.
				manager().submit(second, job);
			}

			@Override
			public void onError(int statuscode, String errormsg) {
				fail(job, statuscode, errormsg);
			}
		}));
	}

	/** a handshake error, already on the main thread **/
	private static void fail(BaseTask job, int statuscode, String errormsg) {
		// A null listener means the error is dropped silently.
		if (job.getListener() != null) {
			job.getListener().onError(statuscode, errormsg);
		}
	}

	private static void postError(final BaseListener listener, final ResultCode code, final String errormsg) {
		if (listener != null) {
			// The error is posted to the main looper, so the listener runs on the UI thread
			// whatever thread called postError.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onError(code.getValue(), errormsg);
				}
			});
		}
	}
}
