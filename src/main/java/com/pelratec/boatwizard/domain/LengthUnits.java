package com.pelratec.boatwizard.domain;

import com.pelratec.boatwizard.R;

/**
 * Enumeration of length units
 * 
 */
public enum LengthUnits {
	/**
	 * label is the exact, case-sensitive key forLabel matches on. labelCode is a string resource
	 * id, and shortLabel is the suffix shown after a length value.
	 */
	FEET ("feet", R.string.feet, "'"), 
	METERS ("meters", R.string.meters, "m");
	
	public final String label;
	public final String shortLabel;
	public final int labelCode;
	
	private LengthUnits (String label, int labelCode, String shortLabel) {
		this.label = label;
	    this.labelCode = labelCode;
		this.shortLabel = shortLabel;
	}	
	
	/**
	 * Get units for a specified label
	 * @param label
	 * @return associated Length Units or null
	 */
    public static LengthUnits forLabel(String label) {
    	for (LengthUnits units : LengthUnits.values()) {
            if (units.label.equals(label)) {
                return units;
            }
        }
        // Returns null for an unknown or null label.
        return null;
    }
    
    /**
     * Return the conversion factor for a specific length unit into another
     * @param anotherUnits another length unit
     * @return conversion factor
     */
    public double conversionFactorTo(LengthUnits anotherUnits) {
    	if (this == anotherUnits) {
    		return 1.0;
    	} else if ((this == LengthUnits.METERS) && (anotherUnits == LengthUnits.FEET)) {
    		// Multiply a length in this unit by the factor: 10 m × 3.280839895 ≈ 32.81 ft, and 10
    		// ft × 0.3048 = 3.048 m.
    		return 3.280839895;
    	} else if ((this == LengthUnits.FEET) && (anotherUnits == LengthUnits.METERS)) {
    		return 0.3048;
    	} else {
    		return 0.0;
    	}
    }
}
