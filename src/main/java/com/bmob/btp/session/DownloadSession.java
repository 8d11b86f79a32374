package com.bmob.btp.session;

import android.content.Context;

import com.bmob.btp.code.DownloadFlag;
import com.bmob.btp.e.a.DownloadHandshakeRequest;
import com.bmob.btp.e.a.TransferInfo;
import com.bmob.db.TransferDb;

import java.io.File;
import java.util.BitSet;

/**
 * State of the running download: the file and its chunk plan, the chunks written so far (kept in
 * TransferDb so that a cut download resumes) and the local file <cacheDir>/bmob/<fileName>.
 */
public final class DownloadSession {

	private static DownloadSession instance;

	private final Context context;
	private String fileName;
	private int type;
	private TransferInfo transferInfo;
	private BitSet chunks = new BitSet();

	private DownloadSession(Context context) {
		this.context = context;
	}

	/** one session per application context **/
	public static synchronized DownloadSession getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new DownloadSession(app);
		}
		return instance;
	}

	public void setRequest(DownloadHandshakeRequest request) {
		this.fileName = request.getFileName();
		this.type = request.getType();
	}

	public void setTransferInfo(TransferInfo info) {
		this.transferInfo = info;
	}

	public TransferInfo getTransferInfo() {
		return transferInfo;
	}

	/** the download cache directory **/
	public File getCacheDir() {
		return new File(context.getCacheDir(), "bmob");
	}

	/**
	 * A resumed download keeps the chunks saved before if the chunk size is the same and the local
	 * file still holds them; otherwise it starts afresh without the stale file.
	 */
	public void initTransfer() {
		getCacheDir().mkdirs();
		chunks = new BitSet();
		File file = new File(getFilePath());
		TransferDb db = TransferDb.getInstance(context);
		int saved = db.getDownloadedLength(fileName);
		if (type != DownloadFlag.START && db.getBufferSize(fileName) == getBufferSize()
				&& file.length() >= saved) {
			chunks.set(0, saved / getBufferSize());
		} else {
			file.delete();
			db.removeDownload(fileName);
		}
	}

	/** the bytes of the chunks done without a gap from the start **/
	public int getDownloadedBytes() {
		return chunks.nextClearBit(0) * getBufferSize();
	}

	/** [type][value u32] **/
	public byte[] buildNotifyData(int type, int value) {
		byte[] data = new byte[5];
		data[0] = (byte) type;
		System.arraycopy(cn.bmob.v3.helper.codec.ByteCodec.toBytes(value), 0, data, 1, 4);
		return data;
	}

	public int getBufferSize() {
		return transferInfo.getBufferSize();
	}

	public int getChunkCount() {
		return transferInfo.getChunkCount();
	}

	public long getFileSize() {
		return transferInfo.getFileSize();
	}

	public String getFilePath() {
		return new File(getCacheDir(), fileName).getPath();
	}

	/** no reply of the protocol carries a compression flag, so chunks arrive uncompressed **/
	public int getCompressType() {
		return 0;
	}

	public void saveChunkIndex(int index) {
		chunks.set(index);
		long done = Math.min((long) chunks.nextClearBit(0) * getBufferSize(), getFileSize());
		TransferDb.getInstance(context).saveDownload(fileName, getBufferSize(), (int) done);
	}

	public boolean isComplete() {
		return chunks.nextClearBit(0) >= getChunkCount();
	}

	public int getCompletedSize() {
		return (int) new File(getFilePath()).length();
	}

	/** the download is over: TransferDb forgets it **/
	public void release() {
		TransferDb.getInstance(context).removeDownload(fileName);
		transferInfo = null;
		chunks = new BitSet();
	}
}
