package com.pelratec.boatwizard.domain;

/**
 * Enumeration of systems of units and their associated length units
 * 
 */
public enum SystemOfUnits {
	/**
	 * Each system fixes the length unit used for display. forLabel needs an exact label match and
	 * returns null otherwise.
	 */
	IMPERIAL ("Imperial", LengthUnits.FEET), 
	METRIC ("Metric", LengthUnits.METERS);
	
	public final String label;
	public final LengthUnits lengthUnits;
	
	private SystemOfUnits (String label, LengthUnits lengthUnits) {
		this.label = label;
	    this.lengthUnits = lengthUnits;
	}	
	
	/**
	 * Get System of Units for the given label
	 * @param label
	 * @return associated System of Units or null
	 */
    public static SystemOfUnits forLabel(String label) {
    	for (SystemOfUnits units : SystemOfUnits.values()) {
            if (units.label.equals(label)) {
                return units;
            }
        }
        return null;
    }
}
