/*
 * Wraps SharedPreferences so that putString seals each value into a pending editor and getString
 * opens it again. Nothing is written until commit. commit writes synchronously and then drops the
 * editor, so the next put starts a new one.
 */
package com.pelratec.boatwizard.obfuscator;

import android.content.SharedPreferences;

/**
 * Stores and reads preference values only in the form the obfuscator gives them. Writes collect in
 * one editor until commit.
 */
public class PreferenceObfuscator {

	private final SharedPreferences preferences;
	private final Obfuscator obfuscator;
	/**
	 * Null while no writes are pending; putString creates it and commit clears it.
	 */
	private SharedPreferences.Editor editor;

	public PreferenceObfuscator(SharedPreferences preferences, Obfuscator obfuscator) {
		this.preferences = preferences;
		this.obfuscator = obfuscator;
	}

	public void putString(String key, String value) {
		if (editor == null) {
			editor = preferences.edit();
		}
		// A second put of the same key before commit replaces the first one.
		editor.putString(key, obfuscator.obfuscate(value));
	}

	/**
	 * A missing value, or one that fails to decode, reads as defValue.
	 */
	public String getString(String key, String defValue) {
		String value = preferences.getString(key, null);
		if (value == null) {
			return defValue;
		}
		try {
			return obfuscator.unobfuscate(value);
		} catch (ValidationException e) {
			return defValue;
		}
	}

	public void commit() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}
}
