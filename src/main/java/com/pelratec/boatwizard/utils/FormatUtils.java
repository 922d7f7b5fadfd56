/*
 * Turns a length in decimal feet into a feet-and-inches string.
 */
package com.pelratec.boatwizard.utils;

public class FormatUtils {

	/**
	 * Example: 5.5 gives inches 0.5*12 = 6 and feet round(5.5 - 0.5) = 5, so both parts appear.
	 * For 5.99, inches round(11.88) = 12 and 12 % 12 = 0, while feet round(5.99) = 6, so only "6"
	 * with feetUnit is returned.
	 */
	public static String formatAsFeetAndInches(double fractionalFeet, String feetUnit, String inchUnit, String unitSpacer) {
		double fractionalInches = (fractionalFeet - Math.floor(fractionalFeet)) * 12;
		long inchesUnit = Math.round(fractionalInches) % 12;
	
		double justFeet = fractionalFeet - (inchesUnit / 12.0);
		long feetUnit2 = Math.round(justFeet);
				
		String formattedFeet = String.format("%d%s%s", feetUnit2, unitSpacer, feetUnit);
		String formattedInches = String.format("%d%s%s", inchesUnit, unitSpacer, inchUnit);
		
		if (inchesUnit > 0) {
			return String.format("%s %s", formattedFeet, formattedInches);
		} else {
			return formattedFeet;
		}
	}

}
