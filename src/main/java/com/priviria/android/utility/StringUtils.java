package com.priviria.android.utility;

public class StringUtils {

	/** True when str holds at least one character that is not whitespace. */
	public static boolean isNotBlank(String str) {
		if (str == null) {
			return false;
		}
		// Tabs and newlines count as blank; a non-breaking space does not.
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return true;
			}
		}
		return false;
	}
}
