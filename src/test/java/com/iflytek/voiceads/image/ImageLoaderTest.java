/*
 * Checks ad image loading and caching under Robolectric against the shared local server. The first
 * load downloads on a worker and later writes a cache file, and a second load is answered at once
 * from that file. Empty, null, malformed, missing and refused URLs all give a null bitmap, and an
 * undecodable cache file is downloaded again. With low storage the oldest cache files are trimmed
 * and the new image is not saved. Stored storage stats and Robolectric's strict bitmap decoding
 * control these paths.
 */
package com.iflytek.voiceads.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.iflytek.voiceads.AdServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final List<Bitmap> results = new ArrayList<>();
	/**
	 * Records each bitmap, or null, in arrival order.
	 */
	private final ImageLoader.Callback callback = new ImageLoader.Callback() {
		public void onSuccess(Bitmap bitmap) { results.add(bitmap); }
	};
	private String base;

	@Before
	public void setUp() throws Exception {
		base = AdServers.get().getBaseUrl();
		// With invalid image data disallowed, bytes that are not an image do not decode into a
		// bitmap, so the undecodable-file checks mean something.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	private static void freeSpace(int blocks) {
		// Registers the same count for the total, free and available blocks of external storage.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
	}

	private Bitmap load(String url) throws Exception {
		// The size before the load marks the index of the new result, and the wait gives up after
		// 10 s.
		int before = results.size();
		new ImageLoader(ctx, new CacheConfig(url)).load(callback);
		AdServers.idleUntil(() -> results.size() > before);
		return results.get(before);
	}

	/** True once the worker has finished writing a decodable image. */
	private static boolean decodes(File file) {
		try {
			// A decode attempt on a half-written file can throw, and that counts as not ready yet.
			return BitmapFactory.decodeFile(file.getPath()) != null;
		} catch (RuntimeException partlyWritten) {
			return false;
		}
	}

	private File cached(String name) {
		// Example: a URL ending in banner1.png maps to voiceads/banner1.png.cache under the cache
		// directory.
		return new File(ctx.getCacheDir(), "voiceads/" + name + ".cache");
	}

	@Test
	public void firstLoadDownloadsAndCachesSecondComesFromCache() throws Exception {
		freeSpace(100000);
		String url = base + "/img/banner1.png";
		Bitmap bitmap = load(url);
		assertEquals(64, bitmap.getWidth());
		File file = cached("banner1.png");
		AdServers.idleUntil(() -> decodes(file));
		// After back-dating the file, the second load returns without any idling, and the file's
		// modified time moves forward.
		file.setLastModified(1000);

		new ImageLoader(ctx, new CacheConfig(url)).load(callback);
		assertEquals(2, results.size());
		assertEquals(64, results.get(1).getHeight());
		assertTrue(file.lastModified() > 1000);
	}

	@Test
	public void jpegUrlIsCachedAsADecodableFile() {
		freeSpace(100000);
		// A URL ending in .jpeg is saved and read back as a bitmap.
		BitmapCache cache = new BitmapCache(ctx, new CacheConfig("http://host/img/photo.jpeg"));
		cache.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		assertNotNull(cache.getBitmap("http://host/img/photo.jpeg"));
	}

	@Test
	public void emptyMalformedAndFailedUrlsGiveNull() throws Exception {
		// Empty and null URLs call back with null at once, with no worker involved.
		new ImageLoader(ctx, new CacheConfig("")).load(callback);
		new ImageLoader(ctx, new CacheConfig(null)).load(callback);
		assertEquals(2, results.size());
		assertNull(load("http://bad url/x.png"));
		assertNull(load(base + "/img/none.png"));
		assertNull(load("img/relative.png"));
		// Port 1 on the server's host refuses the connection; the earlier cases cover a space in
		// the host, an unknown image and a relative path.
		assertNull(load("http://" + new java.net.URL(base).getHost() + ":1/x.png"));
		assertEquals(6, results.size());
		assertNull(results.get(0));
	}

	@Test
	public void undecodableCacheFileIsDownloadedAgain() throws Exception {
		freeSpace(100000);
		CacheConfig config = new CacheConfig(base + "/img/inter1.png");
		// A custom directory and file name give ads/popup.cache instead of the default path.
		config.setDirectory("ads");
		config.setFileName("popup");
		File file = new File(ctx.getCacheDir(), "ads/popup.cache");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write("not an image".getBytes());
		out.close();
		new ImageLoader(ctx, config).load(callback);
		// An undecodable cached file gives no immediate result; the worker downloads the image,
		// calls back, and then rewrites the file.
		assertEquals(0, results.size());
		AdServers.idleUntil(() -> results.size() == 1);
		assertNotNull(results.get(0));
		AdServers.idleUntil(() -> decodes(file));
	}

	@Test
	public void lowStorageTrimsOldestAndSkipsSaving() throws Exception {
		// Unlike the other tests, no free space is registered here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(ctx.getCacheDir(), "voiceads");
		dir.mkdirs();
		String[] names = {"note.txt", "a.cache", "b.cache", "c.cache", "d.cache"};
		for (int i = 0; i < names.length; i++) {
			File f = new File(dir, names[i]);
			new FileOutputStream(f).close();
			// Modified times run from 1000 to 5000 ms in name order, so note.txt is oldest and
			// a.cache is the oldest cache file.
			f.setLastModified(1000L * (i + 1));
		}
		assertNotNull(load(base + "/img/banner1.png"));
		// The sleep gives the worker time to trim after it has called back.
		Thread.sleep(200);
		assertTrue(new File(dir, "note.txt").exists());
		// Only .cache files are trimmed: note.txt stays although it is oldest, a.cache and b.cache
		// are removed, c.cache stays, and the downloaded image is not saved.
		assertFalse(new File(dir, "a.cache").exists());
		assertFalse(new File(dir, "b.cache").exists());
		assertTrue(new File(dir, "c.cache").exists());
		assertFalse(cached("banner1.png").exists());
	}
}
