/*
 * Exercises BmobProFile end to end against a FileTransferServer that each test starts on a free
 * port and points the library at through the bmob.btp.address system property. Uploads, downloads,
 * thumbnails, access URLs, batch records, listings, slice tasks and address tracking each report
 * to a Recorder, whose await pumps the main looper until exactly one end callback has arrived. The
 * resume tests call server.cutAfterChunks(2) so the first attempt ends in error 9002. They then
 * check that the TransferDb record left behind lets the second attempt skip the bytes already
 * moved.
 */
package com.bmob;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bmob.btp.callback.CommonListener;
import com.bmob.btp.callback.DownloadListener;
import com.bmob.btp.callback.GetAccessUrlListener;
import com.bmob.btp.callback.SubmitListener;
import com.bmob.btp.callback.ThumbnailListener;
import com.bmob.btp.callback.UploadListener;
import com.bmob.btp.e.a.BatchItem;
import com.bmob.btp.e.a.ListResponse;
import com.bmob.btp.e.a.ServerEndpoint;
import com.bmob.btp.e.a.StatusResponse;
import com.bmob.btp.e.a.TransferRequest;
import com.bmob.btp.protocol.message.UploadSource;
import com.bmob.db.TransferDb;
import com.bmob.video.BmobSliceTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import cn.bmob.v3.datatype.BmobFile;
import standin.FileTransferServer;

/** The file jobs through BmobProFile against the file-transfer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BmobProFileTest {
	/**
	 * Chunk size the assertions rely on: resume offsets are checked as multiples of it, and sizes
	 * like 2 * CHUNK + 500 give a partial last chunk.
	 */
	private static final int CHUNK = 16384;
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * A new server per test, started in setUp and stopped in tearDown, so listings and lookups
	 * only see files stored by the current test.
	 */
	private FileTransferServer server;

	/** Records every callback of every listener type. */
	static class Recorder implements UploadListener, DownloadListener, ThumbnailListener, GetAccessUrlListener,
			SubmitListener, CommonListener {
		/**
		 * Every ratio or percent from either progress callback, in arrival order.
		 */
		final List<Integer> progress = new ArrayList<>();
		/**
		 * Counts of end callbacks; errorCode keeps the status code of the last error.
		 */
		int successes, errors, errorCode;
		/**
		 * name holds the file name from an upload or the single string of onSuccess(String), which
		 * is a local path for downloads, a thumbnail name or a slice task's file name.
		 */
		String name, url;
		Object reply;
		BmobFile file;

		public void onSuccess(String fileName, String url, BmobFile file) { successes++; name = fileName; this.url = url; this.file = file; }
		public void onProgress(int ratio) { progress.add(ratio); }
		/**
		 * Shared by several listener types; storing the value in name is what lets the helpers
		 * read a download's local path from r.name.
		 */
		public void onSuccess(String value) { successes++; name = value; }
		public void onProgress(String localPath, int percent) { progress.add(percent); }
		public void onSuccess(BmobFile file) { successes++; this.file = file; }
		public void onSuccess(Object reply) { successes++; this.reply = reply; }
		public void onError(int statuscode, String errormsg) { errors++; errorCode = statuscode; }

		/**
		 * Polls every 10 ms for up to 20 s, idling the main looper each time so callbacks posted
		 * there run. After the first end callback it waits 50 ms and idles again, so a second,
		 * duplicate end callback would be counted and fail the final assertion.
		 */
		void await() throws Exception {
			long end = System.currentTimeMillis() + 20000;
			while (successes + errors == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				Thread.sleep(10);
			}
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("one end callback", 1, successes + errors);
		}

		/**
		 * Progress must never go down and must end at exactly 100; an empty list also fails,
		 * because get(-1) throws.
		 */
		void assertProgressEndsAt100() {
			for (int i = 1; i < progress.size(); i++) {
				assertTrue(progress.toString(), progress.get(i) >= progress.get(i - 1));
			}
			assertEquals(100, (int) progress.get(progress.size() - 1));
		}
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port; its address is handed over through the system
		// property before any BmobProFile call in the test.
		server = FileTransferServer.start(0);
		System.setProperty("bmob.btp.address", server.getAddress());
	}

	@After
	public void tearDown() {
		server.stop();
		// Cleared so a later test cannot pick up the address of a server that is already stopped.
		System.clearProperty("bmob.btp.address");
	}

	private BmobProFile files() {
		return BmobProFile.getInstance(ctx);
	}

	private File write(String name, byte[] bytes) throws Exception {
		File file = new File(ctx.getFilesDir(), name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	/**
	 * Random is seeded with the length, so the content is fixed for a given size and a re-read
	 * array can be compared byte for byte.
	 */
	private static byte[] bytes(int length) {
		byte[] bytes = new byte[length];
		new Random(length).nextBytes(bytes);
		return bytes;
	}

	private Recorder upload(File file) throws Exception {
		Recorder r = new Recorder();
		files().upload(file.getPath(), r);
		r.await();
		return r;
	}

	private Recorder download(String name) throws Exception {
		Recorder r = new Recorder();
		files().download(name, r);
		r.await();
		return r;
	}

	/**
	 * Reads the whole body over a plain URL connection, outside the library, to prove the server
	 * really holds the bytes at the reported URL.
	 */
	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	@Test
	public void uploadStoresTheFileAtTheUrlItReports() throws Exception {
		// 2 * 16384 + 500 = 33268 bytes: two full chunks plus a 500-byte tail. The first four
		// bytes are overwritten with the start of the PNG signature.
		byte[] png = bytes(2 * CHUNK + 500);
		System.arraycopy(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, 0, png, 0, 4);
		Recorder r = upload(write("avater1.png", png));
		assertEquals(1, r.successes);
		r.assertProgressEndsAt100();
		// The stored name is sixteen digits followed by the local file's extension.
		assertTrue(r.name, r.name.matches("\\d{16}\\.png"));
		assertEquals(r.url, r.file.getUrl());
		assertArrayEquals(png, fetch(r.url));
	}

	@Test
	public void downloadWritesTheUploadedBytesIntoTheCache() throws Exception {
		// 3 * 16384 + 7 = 49159 bytes, so the last chunk carries only 7 bytes.
		byte[] data = bytes(3 * CHUNK + 7);
		String name = upload(write("a.bin", data)).name;
		Recorder r = download(name);
		assertEquals(1, r.successes);
		r.assertProgressEndsAt100();
		// The download lands at <cacheDir>/bmob/<name>, and that full path is what
		// onSuccess(String) reports.
		assertEquals(new File(ctx.getCacheDir(), "bmob/" + name).getPath(), r.name);
		assertArrayEquals(data, Files.readAllBytes(new File(r.name).toPath()));
	}

	@Test
	public void emptyFileRoundTrips() throws Exception {
		Recorder up = upload(write("empty.txt", new byte[0]));
		assertEquals(0, fetch(up.url).length);
		Recorder down = download(up.name);
		assertEquals(1, down.successes);
		assertEquals(0, new File(down.name).length());
	}

	@Test
	public void missingLocalFileAndUnknownNameFail() throws Exception {
		Recorder up = new Recorder();
		// The path is never written, so the upload must fail before any transfer.
		files().upload(new File(ctx.getFilesDir(), "none.png").getPath(), up);
		up.await();
		assertEquals(9003, up.errorCode);
		// A name this server never stored; 30001 is ResultCode.FILE_NOT_FOUND, as BtpRulesTest
		// checks.
		Recorder down = download("1432636889516.png");
		assertEquals(30001, down.errorCode);
		assertEquals(0, down.successes);
	}

	@Test
	public void interruptedUploadResumesFromTheFirstMissingChunk() throws Exception {
		// 4 * 16384 + 100 = 65636 bytes: five chunks, four full and a 100-byte tail.
		byte[] data = bytes(4 * CHUNK + 100);
		File file = write("resume.bin", data);
		server.cutAfterChunks(2);
		Recorder cut = upload(file);
		assertEquals(9002, cut.errorCode);
		// The name recorded for this path survives the failed attempt, and the second upload must
		// reuse it instead of getting a new one.
		String kept = TransferDb.getInstance(ctx).getUploadFileName(file.getPath());
		Recorder r = upload(file);
		assertEquals(kept, r.name);
		// With chunks 0 and 1 already stored, the first report after sending chunk 2 is 3 of 5
		// chunks = 60; a report counted in bytes would give 74 instead.
		assertEquals("chunks 0 and 1 not sent again", 60, (int) r.progress.get(0));
		r.assertProgressEndsAt100();
		assertArrayEquals(data, fetch(r.url));
	}

	@Test
	public void interruptedDownloadResumesFromTheBytesOnDisk() throws Exception {
		byte[] data = bytes(4 * CHUNK + 100);
		String name = upload(write("d.bin", data)).name;
		server.cutAfterChunks(2);
		assertEquals(9002, download(name).errorCode);
		// After two chunks the record holds 2 * 16384 = 32768 bytes.
		assertEquals(2 * CHUNK, TransferDb.getInstance(ctx).getDownloadedLength(name));
		Recorder r = download(name);
		assertEquals(1, r.successes);
		// Download progress is counted in bytes: 32768 * 100 / 65636 = 49 in integer division.
		assertEquals("starts at chunk 2", 2 * CHUNK * 100 / data.length, (int) r.progress.get(0));
		assertArrayEquals(data, Files.readAllBytes(new File(r.name).toPath()));
		// The record is back to 0 once the download completes.
		assertEquals(0, TransferDb.getInstance(ctx).getDownloadedLength(name));
	}

	@Test
	public void thumbnailIsAScaledCopyOfTheImage() throws Exception {
		File png = new File(ctx.getFilesDir(), "wide.png");
		// A real 300x150 PNG, so the thumbnail can be decoded and measured.
		ImageIO.write(new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), "png", png);
		String name = upload(png).name;
		Recorder r = new Recorder();
		// With argument 3 the thumbnail is named "thumb_3_" + name and comes back one third of
		// each side: 300x150 becomes 100x50. It is read through an ordinary download.
		files().getThumbnail(name, 3, r);
		r.await();
		assertEquals("thumb_3_" + name, r.name);
		BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(Files.readAllBytes(new File(download(r.name).name).toPath())));
		assertEquals(100, thumb.getWidth());
		assertEquals(50, thumb.getHeight());
		Recorder notImage = new Recorder();
		// Ten random bytes are not an image, so thumbnailing fails with 30002.
		files().getThumbnail(upload(write("t.txt", bytes(10))).name, 0, notImage);
		notImage.await();
		assertEquals(30002, notImage.errorCode);
	}

	@Test
	public void accessUrlIsTheUploadUrl() throws Exception {
		Recorder up = upload(write("u.bin", bytes(10)));
		Recorder r = new Recorder();
		files().getAccessURL(up.name, r);
		r.await();
		assertEquals(up.url, r.file.getUrl());
		assertEquals(up.name, r.file.getFilename());
		Recorder unknown = new Recorder();
		files().getAccessURL("nothing.png", unknown);
		unknown.await();
		assertEquals(30001, unknown.errorCode);
	}

	@Test
	public void batchRecordsAreAccepted() throws Exception {
		// Only the result code of the server's StatusResponse is checked; the endpoint and item
		// values are not read back.
		ServerEndpoint endpoint = new ServerEndpoint("host", 80, 1, 2, 1, 0);
		List<BatchItem> items = Arrays.asList(new BatchItem(endpoint, "upload", "avatar", "", 0, 1, 120),
				new BatchItem(endpoint, "download", "avatar", "timeout", 2, 3, 5000));
		Recorder r = new Recorder();
		files().batchUpload(new UploadSource(1, (short) 2, 3, "png"), items, r);
		r.await();
		assertEquals(0, ((StatusResponse) r.reply).getResultCode());
	}

	@Test
	public void busiDataListsTheStoredFiles() throws Exception {
		// Two uploads of 100 and 50 bytes on a fresh server, so the listing holds exactly two
		// items totalling 150.
		upload(write("a.bin", bytes(100)));
		upload(write("b.bin", bytes(50)));
		Recorder r = new Recorder();
		files().getBusiData(r);
		r.await();
		ListResponse list = (ListResponse) r.reply;
		assertEquals(2, list.getItems().size());
		assertEquals(150, list.getSize());
		// The item order is not fixed, so only the sum of the sizes is compared.
		assertEquals(100 + 50, list.getItems().get(0).getFileSize() + list.getItems().get(1).getFileSize());
	}

	@Test
	public void sliceSubmitAndPayloadAreAccepted() throws Exception {
		String name = upload(write("v.mp4", bytes(10))).name;
		Recorder r = new Recorder();
		// A slice task for a stored file succeeds with that file's name; an unknown name fails
		// with 30001.
		files().submitSliceTask(new BmobSliceTask(name, 320, 240), r);
		r.await();
		assertEquals(name, r.name);
		Recorder unknown = new Recorder();
		files().submitSliceTask(new BmobSliceTask("nothing.mp4", 320, 240), unknown);
		unknown.await();
		assertEquals(30001, unknown.errorCode);
		Recorder payload = new Recorder();
		// The payload reply echoes the file name from the TransferRequest.
		files().sendPayload(new TransferRequest(name, 1, true, "1", 0, 0, 0, 2, 13, 2, false, true), payload);
		payload.await();
		assertEquals(name, ((StatusResponse) payload.reply).getFileName());
	}

	@Test
	public void addressTrackerReplyIsLogged() throws Exception {
		// trackAddress has no listener, so the test polls the BmobLog entries captured by
		// ShadowLog for up to 20 s until the loopback address appears.
		files().trackAddress();
		long end = System.currentTimeMillis() + 20000;
		while (!logged("AddressTracker --> ip = " + InetAddress.getLoopbackAddress().getHostAddress() + ",")) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/**
	 * Matches on the start of the message, because the text after the comma is not checked.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BmobLog")) {
			if (item.msg.startsWith(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void cacheSizeIsTheDownloadCache() throws Exception {
		// 1536 bytes / 1024 = 1.5, reported in KB, so the cache must hold only this one downloaded
		// file.
		download(upload(write("c.bin", bytes(1536))).name);
		assertEquals(1.5, BmobPro.getInstance(ctx).getCacheFileSize(), 0);
		assertEquals("KB", BmobPro.getInstance(ctx).getCacheFormatSize());
	}
}
