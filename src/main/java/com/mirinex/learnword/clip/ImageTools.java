/*
 * Saves bitmaps as lossless PNG files to external storage, but only when that storage reports
 * itself mounted, and loads an image file as a bitmap scaled down toward a target size. Both save
 * methods follow the same steps: build the File, open a stream, compress, and flush if compression
 * succeeds. If an exception is thrown, they delete the partial file. Loading decodes twice: first
 * just to read the dimensions, then with a sample size derived from them.
 */
package com.mirinex.learnword.clip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public final class ImageTools {

	/**
	 * Here path is the complete file path; the overload below differs only in joining a directory
	 * and a name.
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path) {
		if (checkSDCardAvailable()) {
			File photoFile = new File(path);// 最终保存的文件名,此文件名是带路劲的 
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				// With a null bitmap, the opened stream still leaves an empty file behind.
				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				// Deleting here removes a partly written file when opening or compressing throws.
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 保存Bitmap
	 * @param photoBitmap
	 * @param path
	 * @param photoName
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		if (checkSDCardAvailable()) {
			File photoFile = new File(path, photoName);// 最终保存的文件名
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 判断SD卡是否可以用
	 * 
	 * @return
	 */
	public static boolean checkSDCardAvailable() {
		// Only the plain mounted state passes, so a read-only mount is rejected.
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * 将图片转换为BitMap并判断所需要的处理方式
	 * @param path 图片路径
	 * @param w target width
	 * @param h target height
	 * @return
	 */
	public static final Bitmap convertToBitmap(String path, int w, int h) {
		Bitmap bitmap = null;
		
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();  
			opts.inJustDecodeBounds = true;  
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;  
			  
			// Get bitmap info, but notice that bitmap is null now  
			BitmapFactory.decodeFile(path, opts);   
			  
			int imageWidth = opts.outWidth;  
			int imageHeight = opts.outHeight;
			float sampleSize = 0.0f;  
			float scale_x = 0;
			float scale_y = 0;
			// For example, a 4000x3000 image with target 1000x1000 gives scales 4.0 and 3.0. That
			// yields a sample size of 4 and a decode of about 1000x750. An image that already fits
			// keeps 0, which the decoder treats as 1.
			if (imageWidth > w || imageHeight > h) {  
				scale_x = (float)imageWidth / w;
				scale_y = (float)imageHeight / h;
			}  
			opts.inJustDecodeBounds = false;  
			  
			// Set scale
			sampleSize = Math.max(scale_x, scale_y);
			// The cast truncates, so 2.7 becomes 2.
			opts.inSampleSize = (int)sampleSize; 

			// Get scaled bitmap
			WeakReference<Bitmap> wr = new WeakReference<Bitmap>(BitmapFactory.decodeFile(path, opts));
			bitmap = Bitmap.createBitmap(wr.get(), 0, 0, wr.get().getWidth(), wr.get().getHeight(), null, true);

			if(bitmap == null) return null;   
		} catch (Exception e) {
			// A failure in either decode or in the copy ends here, and the caller receives null
			// instead of an exception.
			e.printStackTrace();
			return null;
		}
		
		return bitmap;
	}
}
