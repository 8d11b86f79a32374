package com.iflytek.voiceads.request;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory settings of one ad unit: ints read 0 and strings null when never put.
 */
class KeyValueStore {

	private final Map<String, Integer> ints = new HashMap<String, Integer>();
	private final Map<String, String> strings = new HashMap<String, String>();

	int getInt(String key) {
		Integer value = ints.get(key);
		return value == null ? 0 : value;
	}

	void putInt(String key, int value) {
		ints.put(key, value);
	}

	String getString(String key) {
		return strings.get(key);
	}

	void putString(String key, String value) {
		strings.put(key, value);
	}
}
