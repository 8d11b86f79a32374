/*
 * Checks the Strings lookups by index: getLabel gives "" for 0, and getText gives "" for 0, 3 and
 * -1 while index 2 gives Loading.
 */
package com.iflytek.voiceads.lang;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringsTest {

	@Test
	public void labelsFallBackToTextOneAndTextsToEmpty() {
		assertEquals("Ad", Strings.getLabel(1));
		assertEquals("Skip", Strings.getLabel(3));
		assertEquals("", Strings.getLabel(0));
		assertEquals("Advertisement", Strings.getLabel(4));
		assertEquals("", Strings.getText(0));
		assertEquals("Loading", Strings.getText(2));
		assertEquals("", Strings.getText(3));
		assertEquals("", Strings.getText(-1));
	}
}
