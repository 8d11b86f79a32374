/*
 * Checks the protocol rules beneath the file jobs without a file server: frame layout, handshake
 * encryption, code and file-type lookups, TransferDb resume records, DownloadSession's resume
 * decision, TaskManager sequences and download-frame dispatch. Most tests build a request and
 * inspect the bytes from buildPacket(), using crypt to open the handshake layers with the JDK
 * ciphers independently of the library. The last test connects TaskManager to a local ServerSocket
 * that never writes and injects frames through onFrame.
 */
package com.bmob.btp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.code.DownloadFlag;
import com.bmob.btp.code.ResultCode;
import com.bmob.btp.constant.FileTypeUtil;
import com.bmob.btp.constant.MessageType;
import com.bmob.btp.e.InboundPacket;
import com.bmob.btp.e.a.DownloadHandshakeRequest;
import com.bmob.btp.e.a.ShakeHandResponse;
import com.bmob.btp.e.a.TransferInfo;
import com.bmob.btp.protocol.MessagePacket;
import com.bmob.btp.protocol.crypto.CipherPacket;
import com.bmob.btp.protocol.task.AccessUrlRequest;
import com.bmob.btp.protocol.task.DownloadStartRequest;
import com.bmob.btp.protocol.task.ShakeHandOneRequest;
import com.bmob.btp.protocol.task.ShakeHandTwoRequest;
import com.bmob.btp.protocol.task.TaskManager;
import com.bmob.btp.e.a.ConnectionInfo;
import com.bmob.btp.session.DownloadSession;
import com.bmob.db.TransferDb;
import com.bmob.net.socket.Connection;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.bmob.v3.config.AppInfo;

/** The rules the file jobs rest on: frames, handshake ciphers, codes, file types, resume decisions, dispatch. */
@RunWith(RobolectricTestRunner.class)
public class BtpRulesTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * algorithm is "AES" or "DES"; the key must fit it, 16 bytes for AES here and 8 for DES.
	 */
	private static byte[] crypt(String algorithm, int mode, byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, algorithm));
		return cipher.doFinal(data);
	}

	/**
	 * Drops the 5-byte header: 2 bytes of length, 2 of sequence, 1 of message type.
	 */
	private static byte[] data(byte[] frame) {
		return Arrays.copyOfRange(frame, 5, frame.length);
	}

	@Test
	public void framesAreLittleEndianWithTheLengthCountedFromTheCommand() {
		// Length 5 counts the sequence, type and data after the length field (7 - 2); sequence
		// 0x0102 is written low byte first as 2, 1, and the UpLoad type byte is 3.
		assertArrayEquals(new byte[] { 5, 0, 2, 1, 3, 9, 8 },
				new MessagePacket((short) 0x0102, MessageType.UpLoad, new byte[] { 9, 8 }).toByteBuffer().array());
		// A null payload gives a header-only frame whose length of 3 covers just the sequence and
		// type.
		assertArrayEquals(new byte[] { 3, 0, 7, 0, 6 },
				new MessagePacket((short) 7, MessageType.Extra_Address_Tracker, null).toByteBuffer().array());
		// An AccessUrlRequest goes out with the GetBusiData type, then one byte of 7 and the JSON
		// body.
		byte[] busi = new AccessUrlRequest(9, "f.png", null).buildPacket().array();
		assertEquals(MessageType.GetBusiData.getValue(), busi[4]);
		assertEquals(7, busi[5]);
		assertEquals("{\"filename\":\"f.png\"}", new String(busi, 6, busi.length - 6));
		// Reading only the low length byte works because this frame is shorter than 256 bytes.
		assertEquals(busi.length - 2, busi[0] & 0xFF);
		// a cipher packet without payload: the type byte and the 16 key bytes
		assertEquals(17, new CipherPacket(null, new byte[16], (byte) 1).toBytes().length);
	}

	@Test
	public void handshakesDecryptWithTheProtocolKeys() throws Exception {
		// The first handshake's data is byte 1, a 16-byte AES key, then AES ciphertext that wraps
		// a DES layer under a fixed key. The innermost JSON carries the app key as "ak".
		byte[] one = data(new ShakeHandOneRequest(ctx, 0x0203, null).buildPacket().array());
		assertEquals(1, one[0]);
		byte[] inner = crypt("AES", Cipher.DECRYPT_MODE, Arrays.copyOfRange(one, 17, one.length), Arrays.copyOfRange(one, 1, 17));
		JSONObject hello = new JSONObject(new String(crypt("DES", Cipher.DECRYPT_MODE, inner, new byte[] { 3, 2, 1, 1, 1, 1, 1, 1 })));
		assertEquals(AppInfo.getAppKey(ctx), hello.getString("ak"));

		ConnectionInfo info = new ConnectionInfo(new JSONObject("{\"jser\":\"h:1\",\"tk\":\"token-9\",\"cn\":\"\",\"ct\":\"\"}"));
		// In the second handshake the DES key is four fixed bytes followed by the first four bytes
		// of the AES key carried in the packet.
		byte[] two = data(new ShakeHandTwoRequest(ctx, 0x0304, info, null).buildPacket().array());
		inner = crypt("AES", Cipher.DECRYPT_MODE, Arrays.copyOfRange(two, 17, two.length), Arrays.copyOfRange(two, 1, 17));
		byte[] desKey = { 4, 3, 2, 1, two[1], two[2], two[3], two[4] };
		assertEquals("token-9", new JSONObject(new String(crypt("DES", Cipher.DECRYPT_MODE, inner, desKey))).getString("tk"));

		// The session key comes back AES-encrypted under a key that prepareKey derives from the
		// sequence number: sequence 5 recovers "session-S", while sequence 6 must throw.
		byte[] replyKey = { 46, 100, 27, 102, 115, 35, 103, 82, 3, 8, 56, 68, 0, 116, 62, 18 };
		String ru = Base64.encodeToString(crypt("AES", Cipher.ENCRYPT_MODE, "session-S".getBytes(), replyKey), 0);
		JSONObject reply = new JSONObject().put("rc", 0).put("ru", ru).put("au", "").put("aut", 0);
		assertEquals("session-S", new ShakeHandResponse(reply).prepareKey(5, MessageType.ShakeHands_Two).getCipherKey());
		try {
			new ShakeHandResponse(reply).prepareKey(6, MessageType.ShakeHands_Two);
			fail("a key for another sequence must not decrypt");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void codesAndFileTypes() throws Exception {
		// Lookups of unknown values return null rather than throwing, and a null code gets the
		// message "unknown error".
		assertEquals(ResultCode.FILE_NOT_FOUND, ResultCode.fromValue(30001));
		assertNull(ResultCode.fromValue(30099));
		assertEquals("unknown error", ResultCode.getMessage(null));
		assertNull(MessageType.fromValue(9));

		// Detection reads the content: a .dat file that starts with the PNG signature is reported
		// as png.
		File png = new File(ctx.getFilesDir(), "pic.dat");
		Files.write(png.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10 });
		assertEquals("png", FileTypeUtil.getExtension(FileTypeUtil.getFileType(png.getPath()).code));
		// Without a known signature the extension decides, matched regardless of case.
		File jpg = new File(ctx.getFilesDir(), "pic.JPEG");
		Files.write(jpg.toPath(), new byte[] { 1, 2 });
		assertEquals(FileTypeUtil.FileType.JPEG, FileTypeUtil.getFileType(jpg.getPath()));
		assertNull(FileTypeUtil.getFileType(new File(ctx.getFilesDir(), "none.txt").getPath()));
		assertEquals("", FileTypeUtil.getExtension(0));
	}

	@Test
	public void uploadRecordHoldsOnlyForTheSameFile() throws Exception {
		// A record is keyed by path and holds the size and modification time.
		File file = new File(ctx.getFilesDir(), "avater1.png");
		Files.write(file.toPath(), new byte[10]);
		TransferDb db = TransferDb.getInstance(ctx);
		db.saveUpload(file.getPath(), "1.png", 10, file.lastModified());
		assertEquals("1.png", db.getUploadFileName(file.getPath()));
		// Once the size differs the lookup fails, and restoring the old size still fails, so a
		// mismatched record is removed rather than skipped.
		Files.write(file.toPath(), new byte[12]);
		assertNull(db.getUploadFileName(file.getPath()));
		Files.write(file.toPath(), new byte[10]);
		assertNull("record dropped", db.getUploadFileName(file.getPath()));
	}

	@Test
	public void downloadResumesOnlyWithTheSameChunkSizeAndTheBytesOnDisk() throws Exception {
		// Each case is the server's chunk size, the bytes on disk and the expected offset, against
		// a record of chunk size 4096 and 8192 bytes. Matching chunk size and full bytes resume at
		// 8192. A chunk size of 2048, or only 4000 bytes on disk, restarts at 0 and deletes the
		// partial file.
		DownloadSession session = DownloadSession.getInstance(ctx);
		DownloadHandshakeRequest request = new DownloadHandshakeRequest("r.bin", 4096);
		request.setType(DownloadFlag.RESUME);
		int[][] cases = { { 4096, 8192, 8192 }, { 2048, 8192, 0 }, { 4096, 4000, 0 } }; // bz, bytes on disk, offset
		for (int[] c : cases) {
			session.setRequest(request);
			// The session path lies under <cacheDir>/bmob, which must exist before the write.
			new File(ctx.getCacheDir(), "bmob").mkdirs();
			Files.write(new File(session.getFilePath()).toPath(), new byte[c[1]]);
			// Rewritten on each pass so every case starts from the same record.
			TransferDb.getInstance(ctx).saveDownload("r.bin", 4096, 8192);
			// ct is the chunk count for 20000 bytes: 4096 gives 20000 / 4096 + 1 = 5.
			session.setTransferInfo(new TransferInfo(new JSONObject().put("bz", c[0]).put("nt", 0).put("fz", 20000).put("ft", 0).put("ct", 20000 / c[0] + 1)));
			session.initTransfer();
			assertEquals(c[2], session.getDownloadedBytes());
			assertEquals(c[2] > 0, new File(session.getFilePath()).exists());
		}
	}

	@Test
	public void sequencesAreUniqueAndWrapTo1() {
		// 32767 calls giving distinct values within 1..32767 must cover the whole range, so 1 and
		// the maximum both appear, whatever the counter starts at.
		TaskManager manager = TaskManager.getInstance(ctx);
		Set<Integer> seen = new HashSet<>();
		for (int i = 0; i < Short.MAX_VALUE; i++) {
			int s = manager.nextSequence();
			assertTrue(s >= 1 && s <= Short.MAX_VALUE);
			assertTrue(seen.add(s));
		}
		assertTrue(seen.contains(1));
		assertTrue(seen.contains((int) Short.MAX_VALUE));
	}

	/** Download frames fed to the dispatcher on a connection to a silent socket. */
	@Test
	public void badChunksEndTheDownloadOnceAndOversizedOnesAreNotWritten() throws Exception {
		// The peer never writes, so only the frames passed to onFrame reach the download task.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		TaskManager manager = TaskManager.getInstance(ctx);
		final List<Integer> errors = new ArrayList<>();
		DownloadListener listener = new DownloadListener() {
			public void onSuccess(String fullPath) { fail("no success"); }
			public void onProgress(String localPath, int percent) { fail("no progress"); }
			public void onError(int statuscode, String errormsg) { errors.add(statuscode); }
		};
		// Two chunks of 4 bytes for an 8-byte file.
		String info = "{\"bz\":4,\"nt\":0,\"fz\":8,\"ft\":0,\"ct\":2}";
		// too short; index 2 of 2; 5 bytes in a 4-byte chunk
		byte[][] badChunks = { { 0, 0, 1, 0 }, { 0, 0, 1, 2, 0, 1, 2 }, { 0, 0, 1, 0, 0, 1, 2, 3, 4, 5 } };
		List<Connection> connections = new ArrayList<>();
		List<Socket> peers = new ArrayList<>(); // kept open (and reachable) until the end
		for (byte[] bad : badChunks) {
			// Each bad chunk gets its own connection and task, so the three outcomes are
			// independent.
			Connection conn = manager.connect(InetAddress.getLoopbackAddress().getHostAddress(), silent.getLocalPort());
			connections.add(conn);
			peers.add(silent.accept());
			int seq = manager.nextSequence();
			manager.submit(conn, new DownloadStartRequest(ctx, seq, "x.bin", listener));
			// The first frame carries the transfer info after three zero bytes; each bad chunk is
			// then sent twice to show the second copy raises no further error.
			manager.onFrame(conn, new InboundPacket((short) seq, MessageType.Download, ("\0\0\0" + info).getBytes()));
			manager.onFrame(conn, new InboundPacket((short) seq, MessageType.Download, bad));
			manager.onFrame(conn, new InboundPacket((short) seq, MessageType.Download, bad));
		}
		// Listener calls are posted to the main looper and only run on idle.
		shadowOf(Looper.getMainLooper()).idle();
		// One 9001 per connection, so the repeated bad chunk ended each download only once.
		assertEquals(Arrays.asList(9001, 9001, 9001), errors);
		assertEquals("oversized chunk not written", 0, new File(ctx.getCacheDir(), "bmob/x.bin").length());
		for (Connection conn : connections) {
			// Each connection closes once its only task has ended.
			assertTrue("closed when no task is left", !conn.isOpen());
		}
		for (Socket peer : peers) {
			peer.close();
		}
		silent.close();
	}
}
