/*
 * Maps integer indexes to label and text strings, using the US tables when the locale is US and
 * the default tables otherwise.
 */
package com.iflytek.voiceads.lang;

import java.util.Locale;

public class Strings {

	private static Locale locale = Locale.US;

	public static String getLabel(int label) {
		String[] labelString = DefaultStrings.labels;
		if (Strings.locale.equals(Locale.US)) {
			labelString = UsStrings.labels;
		}
		// An out-of-range label index, such as -1, falls back to text 1 instead of throwing, while
		// an out-of-range text index gives an empty string.
		return label >= 0 && label < labelString.length ? labelString[label] : Strings.getText(1);
	}

	public static String getText(int text) {
		String[] textString = DefaultStrings.texts;
		if (Strings.locale.equals(Locale.US)) {
			textString = UsStrings.texts;
		}
		return text >= 0 && text < textString.length ? textString[text] : "";
	}

}
