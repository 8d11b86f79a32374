package com.iflytek.voiceads.request;

import com.iflytek.voiceads.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One POST to the ad server, sent on its own thread. Type 0 is an ad request, whose reply body is
 * read; type 1 is a behaviour upload, whose reply is only a status.
 */
public class AdRequest {

	public interface Listener {
		/**
		 * Called on the sending thread; status -1 and body null when the server could not be
		 * reached.
		 */
		void onResult(int status, byte[] body);
	}

	private int type;
	private String url;
	private Map<String, String> headers;
	private byte[] body;

	public void setType(int type) {
		this.type = type;
	}

	public void setRequest(String url, Map<String, String> headers, byte[] body) {
		this.url = url;
		this.headers = headers;
		this.body = body;
	}

	public void send(final Listener listener) {
		new Thread() {
			@Override
			public void run() {
				int status = -1;
				byte[] reply = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							type == 0 ? "application/json; charset=utf-8" : "application/octet-stream");
					if (headers != null) {
						for (Map.Entry<String, String> h : headers.entrySet()) {
							conn.setRequestProperty(h.getKey(), h.getValue());
						}
					}
					OutputStream out = conn.getOutputStream();
					out.write(body == null ? new byte[0] : body);
					out.close();
					status = conn.getResponseCode();
					if (type == 0 && status == HttpURLConnection.HTTP_OK) {
						reply = readAll(conn.getInputStream());
					}
					conn.disconnect();
				} catch (IOException e) {
					Logger.error("Ad_Android_SDK", "request failed: " + url, e);
					status = -1;
					reply = null;
				}
				if (listener != null) {
					listener.onResult(status, reply);
				}
			}
		}.start();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return buffer.toByteArray();
	}
}
