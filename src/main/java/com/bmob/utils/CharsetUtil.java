/*
 * Holds one shared UTF-8 Charset, looked up once when the class loads.
 */
package com.bmob.utils;

import java.nio.charset.Charset;

public final class CharsetUtil {

	public static final Charset UTF_8 = Charset.forName("UTF-8");
}
