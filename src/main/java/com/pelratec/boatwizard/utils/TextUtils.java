/*
 * Static checks that never throw on null input.
 */
package com.pelratec.boatwizard.utils;

import android.util.Patterns;

/**
 * Null-safe text helpers used by the parser, the tasks and the screens.
 */
public class TextUtils {

	/**
	 * True when both are null or both hold the same characters.
	 */
	public static boolean areEqual(String first, String second) {
		// With first null, equals is never called and the answer depends only on second.
		return first == null ? second == null : first.equals(second);
	}

	/**
	 * True for null or zero-length text; whitespace counts as text.
	 */
	public static boolean isEmpty(CharSequence text) {
		// "  " is not empty here.
		return text == null || text.length() == 0;
	}

	/**
	 * True when the whole text is one e-mail address, such as "ann@example.com".
	 */
	public static boolean isValidEmailAddress(String address) {
		return address != null && Patterns.EMAIL_ADDRESS.matcher(address).matches();
	}
}
