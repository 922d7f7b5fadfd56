/*
 * Immutable value holding a country code and its display label. Both are fixed at construction and
 * returned unchanged.
 */
package com.pelratec.boatwizard.services;

/**
 * A country as the MWS lists it: its code, such as "US", and its label, such as "United States".
 */
public class CountryCode {

	private final String code;
	private final String label;

	public CountryCode(String code, String label) {
		this.code = code;
		this.label = label;
	}

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}
}
