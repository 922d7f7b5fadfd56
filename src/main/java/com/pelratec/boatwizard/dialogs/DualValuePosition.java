package com.pelratec.boatwizard.dialogs;

public class DualValuePosition {
	public int selectedWidgetMin;
	public int selectedWidgetMax;
	public int min;
	public int max;
	public Integer selectedMin;
	public Integer selectedMax;
	public boolean isMinOpen;
	public boolean isMaxOpen;
	
	public void setUp(int min, int max, boolean isOpenMin, boolean isOpenMax){
		this.min = min;
		this.max = max;
		this.isMinOpen = isOpenMin;
		this.isMaxOpen = isOpenMax;
		// The widget range is max minus min, plus one step for each open end. For min 5, max 20
		// and an open top, selectedWidgetMax is 16.
		selectedWidgetMin = max + (isOpenMin?+1:0) - min;
		selectedWidgetMax = max + (isOpenMax?+1:0) - min;
	}
	
	public void positionWidgets(int progressMin, int progressMax){
		// An open end at its extreme step means no limit (null). Otherwise the value is min plus
		// the progress, less the step that an open lower end takes on the min widget.
		selectedMin = progressMin == 0 && isMinOpen? null: min + progressMin - (isMinOpen?1:0);
		selectedMax = (isMaxOpen && progressMax == selectedWidgetMax)? null: min + progressMax;   
	}

}
