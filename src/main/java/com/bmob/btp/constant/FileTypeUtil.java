/*
 * Finds a file's type by reading up to its first 12 bytes and matching them against each type's
 * signature. When no signature matches, it falls back to the path's extension. getExtension maps a
 * type code back to its extension.
 */
package com.bmob.btp.constant;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 根据文件头(否则扩展名)判断文件类型
 */
public final class FileTypeUtil {

	public enum FileType {
		PNG(1, "png"), JPEG(2, "jpg"), GIF(3, "gif"), BMP(4, "bmp"), MP3(5, "mp3"), MP4(6, "mp4"), AMR(7, "amr"), ZIP(8, "zip");

		public final int code;
		public final String extension;

		private FileType(int code, String extension) {
			this.code = code;
			this.extension = extension;
		}
	}

	/** null if the type is not known **/
	public static FileType getFileType(String path) {
		byte[] head = new byte[12];
		int n = 0;
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			int r;
			// The loop repeats because read may return fewer bytes than asked for. A short file
			// leaves n below 12, and a read error resets n to 0, so the signature checks fail and
			// the extension decides.
			while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
				n += r;
			}
		} catch (IOException e) {
			n = 0;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		if (starts(head, n, 0, 0x89, 'P', 'N', 'G')) return FileType.PNG;
		if (starts(head, n, 0, 0xFF, 0xD8, 0xFF)) return FileType.JPEG;
		if (starts(head, n, 0, 'G', 'I', 'F', '8')) return FileType.GIF;
		if (starts(head, n, 0, 'B', 'M')) return FileType.BMP;
		if (starts(head, n, 0, 'I', 'D', '3')) return FileType.MP3;
		// The MP4 signature sits at offset 4, so at least 8 bytes must have been read for it to
		// match.
		if (starts(head, n, 4, 'f', 't', 'y', 'p')) return FileType.MP4;
		if (starts(head, n, 0, '#', '!', 'A', 'M', 'R')) return FileType.AMR;
		if (starts(head, n, 0, 'P', 'K', 3, 4)) return FileType.ZIP;
		int dot = path.lastIndexOf('.');
		// The extension is lowercased, so "a.JPEG" maps through the jpeg alias to JPEG; a path
		// with no dot, or an unknown extension, returns null.
		String ext = dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
		if (ext.equals("jpeg")) return FileType.JPEG;
		for (FileType type : FileType.values()) {
			if (type.extension.equals(ext)) {
				return type;
			}
		}
		return null;
	}

	/** the extension without the dot, "" if the code is not known **/
	public static String getExtension(int code) {
		for (FileType type : FileType.values()) {
			if (type.code == code) {
				return type.extension;
			}
		}
		return "";
	}

	private static boolean starts(byte[] head, int length, int at, int... magic) {
		// The length check stops matches against bytes that were never read, and & 0xFF compares
		// each byte unsigned, so 0xFF equals 255.
		if (length < at + magic.length) {
			return false;
		}
		for (int i = 0; i < magic.length; i++) {
			if ((head[at + i] & 0xFF) != magic[i]) {
				return false;
			}
		}
		return true;
	}
}
