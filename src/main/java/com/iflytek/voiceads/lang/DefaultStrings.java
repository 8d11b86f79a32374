/*
 * Package-private arrays of English ad labels and texts in fixed positions.
 */
package com.iflytek.voiceads.lang;

class DefaultStrings {

	static final String[] labels = {"", "Ad", "Close", "Skip"};

	static final String[] texts = {"", "Advertisement", "Loading"};
}
