/*
 * Gives DualValueSelectDialog its labels, slider length and button handling, and maps a chosen
 * value back to a slider position. On the min slider 0 means no lower limit and k means values
 * index k-1; on the max slider labels.size() means no upper limit and k means index k. Subclasses
 * must fill labels and values, of equal length, before any lookup.
 */
package com.pelratec.boatwizard.dialogs;

import java.util.List;

public abstract class DualValueSelectDialogDelegate<T> {

	protected List<String> labels;
	protected List<T> values;
	
	public abstract int maxProgress();
	public abstract String dialogTitle();
	public abstract String minSliderLowerEndText();
	public abstract String minSliderUpperEndText();
	public abstract String maxSliderLowerEndText();
	public abstract String maxSliderUpperEndText();
	public abstract String progressTextOnMinSliderChanged(int progress, boolean touched);
	public abstract String progressTextOnMaxSliderChanged(int progress, boolean touched);
	public abstract boolean onCancelClick(int progressMin, int progressMax);
	public abstract boolean onOkClick(int progressMin, int progressMax);
	
	/**
	 * A null or unmatched value gives 0; a match at index 4 gives 5. Matching uses equals, so a
	 * Double must equal the stored one exactly.
	 */
	public int getMinProgressByMinValue(T value){
		int selected = 0;
		
		if(value == null)
			return selected;
 
		for(int index = 0; index < values.size(); index++){
			T current = values.get(index);
			if(current.equals(value))
				return index + 1;
		}
		
		return selected;
	}
	
	public int getMaxProgressByMaxValue(T value){

		if(value == null)
			return labels.size();
 
		for(int index = 0; index < values.size(); index++){
			T current = values.get(index);
			if(current.equals(value))
				return index;
		}
		
		return labels.size();
	}
}
