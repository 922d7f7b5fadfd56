/*
 * Keeps a process-wide, lazily created table of country codes parsed from JSON, and looks up codes
 * by label and labels by code. The JSON comes from the COUNTRIES preference, falling back to a
 * bundled string resource. refreshCountryCodes can reload it later.
 */
package com.pelratec.boatwizard.utils;

import android.content.Context;
import android.util.Log;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.services.CountryCode;
import com.pelratec.boatwizard.services.MwsJsonParser;

import org.json.JSONException;

public class CountryCodeParser {

	private static CountryCodeParser instance = null;
	private CountryCode[] countryCodes;

	private CountryCodeParser(Context context) throws JSONException {
		refreshCountryCodes(context);
	}

	/**
	 * If construction throws, instance stays null, so the next call tries to parse again.
	 */
	public static CountryCodeParser getInstance(Context context) throws JSONException {
		if (instance == null) {
			instance = new CountryCodeParser(context);
			return instance;
		} else {
			return instance;
		}
	}

	/**
	 * Linear scan over every entry. With duplicate labels the last match wins, and a null or
	 * unmatched label gives null.
	 */
	public String findCountryCodeByLabel(String label) {
		String code = null;
		
		if (label == null) {
			code = null;
		} else 	{				
			for (CountryCode cc : getCountryCodes()) {
				if (label.equals(cc.getLabel())) {
					code = cc.getCode();
				}
			}	
		}
		
		return code;
	}

	/**
	 * Same scan as findCountryCodeByLabel, keyed on the code instead.
	 */
	public String findLabelByCountryCode(String twoLetterCode) {			
		String label = null;
		
		if (twoLetterCode == null) {
			label = null;
		} else {				
			for (CountryCode cc : getCountryCodes()) {
				if (twoLetterCode.equals(cc.getCode())) {
					label = cc.getLabel();
				}
			}
		}
		
		return label;
	}

	public void refreshCountryCodes(Context context) throws JSONException {		
		PreferencesUtils prefs = PreferencesUtils.getInstance(context);
		String json = prefs.getString(PreferencesUtils.COUNTRIES, context.getString(R.string.mobile_web_services_fallback_json_countries));
		try {
			// countryCodes is assigned only when parsing succeeds. A failed refresh keeps the
			// previous table, and the exception is rethrown after logging.
			countryCodes = MwsJsonParser.parseCountryCodes(json);
		} catch(JSONException e) {
			Log.e("refreshCountryCodes", "Parsing of countryCodes failed", e);
			throw e;
		}
	}

	/**
	 * Returns the internal array itself, so changes a caller makes to it affect later lookups.
	 */
	public CountryCode[] getCountryCodes() {
		return countryCodes;
	}
}
