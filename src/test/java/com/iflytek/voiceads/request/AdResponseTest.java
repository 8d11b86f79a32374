/*
 * Feeds JSON replies to one reused AdResponse and checks the public fields that parse fills,
 * including base64 markup. It also checks that malformed replies raise AdError 70500 with fields
 * set before the failure kept, and that reset restores the defaults.
 */
package com.iflytek.voiceads.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.iflytek.voiceads.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdResponseTest {
	private final AdResponse r = new AdResponse(RuntimeEnvironment.getApplication());

	/**
	 * Passes only when parse throws AdError with code 70500; a reply that parses reaches fail,
	 * with the JSON as the message.
	 */
	private void assertInvalid(String json) {
		try {
			r.parse(json);
			fail(json);
		} catch (AdError e) {
			assertEquals(70500, e.getErrorCode());
		}
	}

	@Test
	public void parseFillsFieldsAndDecodesBase64Markup() throws AdError {
		r.parse("{\"mat\":\"m.png\",\"ma\":\"PGI+aGk8L2I+\",\"ma_enc\":\"Base64\",\"dur\":5,\"sessionid\":\"s1\","
				+ "\"impr_url\":[\"u\"],\"click_url\":\"x\",\"target\":{\"k\":1},\"js_url\":\"j\"}");
		assertEquals(0, r.returnCode);
		assertEquals("m.png", r.material);
		assertEquals("<b>hi</b>", r.markup);
		assertEquals(5, r.duration);
		assertEquals("s1", r.sessionId);
		assertEquals("j", r.jsUrl);
		assertEquals(1, r.imprUrls.length());
		// click_url is given as a plain string, not an array, and leaves clickUrls null.
		assertNull(r.clickUrls);
		assertEquals(1, r.target.optInt("k"));

		// With a ma_enc other than Base64 the markup is kept as sent, and fields missing from this
		// reply are cleared rather than carried over from the first parse.
		r.parse("{\"rc\":7,\"ma\":\"PGI+\",\"ma_enc\":\"gzip\"}");
		assertEquals(7, r.returnCode);
		assertEquals("PGI+", r.markup);
		assertEquals("", r.material);
		assertNull(r.target);
		assertNull(r.imprUrls);
	}

	@Test
	public void invalidRepliesGive70500() throws AdError {
		r.parse("{\"mat\":\"old\",\"impr_url\":[\"u\"]}");
		assertInvalid("not json");
		assertInvalid("[1,2]");
		// A reply that is not JSON, or is a JSON array, leaves material from the earlier parse
		// untouched.
		assertEquals("old", r.material);
		// Here target is a string, not an object: rc and mat are already stored when the error is
		// raised, and target ends up null.
		assertInvalid("{\"rc\":3,\"mat\":\"new\",\"target\":\"x\"}");
		assertEquals("new", r.material);
		assertEquals(3, r.returnCode);
		assertNull(r.target);

		r.reset();
		assertEquals(-1, r.returnCode);
		assertEquals("", r.material);
		assertNull(r.imprUrls);
	}
}
