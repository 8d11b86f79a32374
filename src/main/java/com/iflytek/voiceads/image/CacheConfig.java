package com.iflytek.voiceads.image;

/**
 * Where one image is cached: directory (defaultName when empty), file name (last URL segment when
 * empty) and internal or external storage.
 */
public class CacheConfig {

	public enum CacheType {
		EXTERNAL_CACHE, INTERNAL_CACHE
	}

	private final String url;
	private String directory = "";
	private String fileName = "";
	private CacheType cacheType = CacheType.INTERNAL_CACHE;

	public CacheConfig(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getDefaultName() {
		return "voiceads";
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public CacheType getCacheType() {
		return cacheType;
	}
}
