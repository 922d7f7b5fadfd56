/*
 * Drives the length range dialog: it builds labels and matching lengths from the unit preference,
 * turns slider positions into label text, and on OK writes the chosen start and end lengths to the
 * InventorySearchParameters and shows the range in the given TextView. Values are kept in meters
 * whichever unit is shown, so imperial entries are feet divided by ONE_METER_TO_FEET.
 */
package com.pelratec.boatwizard.dialogs;

import android.widget.TextView;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.domain.InventorySearchParameters;
import com.pelratec.boatwizard.utils.PreferencesUtils;

import java.util.ArrayList;

public class LengthValueDialogDelegate extends DualValueSelectDialogDelegate<Double> {
	
	private static final Double ONE_METER_TO_FEET = 3.280839895D; 	
	
	private static final String IMPERIAL_SYMBOL = "'";
	private static final String METRIC_SYMBOL = "m";

	TextView lengthTextView;
	
	String dialogTitle;
	String noLimitLabel;

	InventorySearchParameters params;
 
	public LengthValueDialogDelegate(InventorySearchParameters params, TextView lengthTextView){
		this.params = params;
		this.lengthTextView = lengthTextView;
		
		dialogTitle = lengthTextView.getContext().getText(R.string.length_dialog_title).toString();
		noLimitLabel = lengthTextView.getContext().getText(R.string.length_no_limit_text).toString();
		
		reloadListForCurrentLengthUnit();		
	}

	/**
	 * Both sliders run from 0 to the list size, one step more than there are labels, leaving room
	 * for the no-limit end.
	 */
	@Override
	public int maxProgress() {
		return labels.size();
	}

	@Override
	public String dialogTitle() {
		return dialogTitle;
	}
	
	@Override
	public String minSliderLowerEndText() {
		return noLimitLabel;
	}

	@Override
	public String minSliderUpperEndText() {
		return labels.get(labels.size() - 1);
	}

	@Override
	public String maxSliderLowerEndText() {
		return labels.get(0);
	}

	@Override
	public String maxSliderUpperEndText() {
		return noLimitLabel;
	}

	@Override
	public String progressTextOnMinSliderChanged(int progress, boolean touched) {
		return (progress == 0)? noLimitLabel: labels.get(progress - 1);
	}

	@Override
	public String progressTextOnMaxSliderChanged(int progress, boolean touched) {
		return progress >= labels.size()? noLimitLabel: labels.get(progress);
	}
	
	@Override
	public boolean onCancelClick(int progressMin, int progressMax) { 
		return true;
	}

	@Override
	public boolean onOkClick(int progressMin, int progressMax) {		
		// With imperial labels, progressMin 1 stores values[0], 10 feet as about 3.048 m, and
		// progressMax 94, the list size, stores null, so the view reads 10' followed by the
		// no-limit label.
		params.setStartLength(progressMin == 0? null:  values.get(progressMin - 1));
		params.setEndLength(progressMax < labels.size()?  values.get(progressMax): null);
		
		String lengthFromStr = progressTextOnMinSliderChanged(progressMin, false);
		String lengthToStr = progressTextOnMaxSliderChanged(progressMax, false);
		
		lengthTextView.setText(lengthFromStr + " - " + lengthToStr);
		
		// With both ends unlimited the view is cleared instead of showing the no-limit label
		// twice.
		if(lengthFromStr.equals(noLimitLabel) && lengthToStr.equals(noLimitLabel))
			lengthTextView.setText("");
		
		return true;
	}

	public Double getLengthInMetersByFeet(Integer lengthInFeet){
		return lengthInFeet == null? null: lengthInFeet/ONE_METER_TO_FEET;
	}
	
	public Integer getLengthInFeetByMeters(Double lengthInMeters){
		// Rounds to the nearest whole foot, so 3.048 m gives 10; null passes through as null.
		return lengthInMeters == null? null: Integer.parseInt((Math.round(lengthInMeters * ONE_METER_TO_FEET) + ""));
	}
	
	public void reloadListForCurrentLengthUnit() {
		labels = new ArrayList<String>();
		values = new ArrayList<Double>();
		// A stored unit other than Imperial or Metric leaves both lists empty.
		String currentUnit = PreferencesUtils.getInstance(lengthTextView.getContext()).getString("settings_sys_of_units", "Imperial");
		
		if ("Imperial".equals(currentUnit)){
			labels.add("10" + IMPERIAL_SYMBOL);
			values.add(getLengthInMetersByFeet(10));
			// Imperial has 10, every foot from 15 to 100, then seven coarser steps up to 200: 94
			// entries.
			for (int i = 15; i <= 100; i++){
				labels.add(i + IMPERIAL_SYMBOL);
				values.add(getLengthInMetersByFeet(i));
			}
			labels.add("105" + IMPERIAL_SYMBOL); values.add(getLengthInMetersByFeet(105));
			labels.add("110" + IMPERIAL_SYMBOL); values.add(getLengthInMetersByFeet(110));
			labels.add("115" + IMPERIAL_SYMBOL); values.add(getLengthInMetersByFeet(115));
			labels.add("120" + IMPERIAL_SYMBOL); values.add(getLengthInMetersByFeet(120));
			labels.add("130" + IMPERIAL_SYMBOL); values.add(getLengthInMetersByFeet(130));
			labels.add("150" + IMPERIAL_SYMBOL); values.add(getLengthInMetersByFeet(150));
			labels.add("200" + IMPERIAL_SYMBOL); values.add(getLengthInMetersByFeet(200));
		}
		
		if ("Metric".equals(currentUnit)){
			for (int i = 3; i <= 20; i++){
				labels.add(i + METRIC_SYMBOL);
				// Metric lengths are whole meters from 3 to 20, 18 entries; they never equal the
				// fractional imperial values, so after a unit switch a saved length matches no
				// entry and the lookups fall back to no limit.
				values.add(Double.parseDouble("" + i));
			}
		}
		
	}
}
