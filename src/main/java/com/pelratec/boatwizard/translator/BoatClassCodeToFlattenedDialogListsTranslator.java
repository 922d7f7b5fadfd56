/*
 * Builds the flat list of boat-class labels shown in a selection dialog, and maps between those
 * labels and a category/class pair. adapt produces the labels from a BoatClassCodes.
 * getMatesBoatCategory parses a chosen label back into a MateBoatClassCode, and
 * getDisplayBoatClassByValue rebuilds a label from a stored pair. All three read the same string
 * resources, so a label built by one is recognised by the others as long as the prefix, separator
 * and category resources stay consistent.
 */
package com.pelratec.boatwizard.translator;

import android.content.Context;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.services.BoatClassCodes;

import java.util.ArrayList;
import java.util.List;

public class BoatClassCodeToFlattenedDialogListsTranslator {

	/**
	 * Used for every string-resource lookup, so the labels follow the current locale's resources.
	 */
	private Context context;

	public BoatClassCodeToFlattenedDialogListsTranslator(Context context) {
		this.context = context;
	}

	/**
	 * The order is fixed: the no-selection entry, then the all-power and all-sail entries, then
	 * each power code and each sail code. Each code is preceded by its category prefix and the
	 * shared separator. An empty BoatClassCodes still yields the three fixed entries.
	 */
	public List<String> adapt(BoatClassCodes boatClassCodes) {
		List<String> list = new ArrayList<String>();

		addDefault(list);
		addAllPower(list);
		addAllSail(list);
		addPowers(boatClassCodes, list);
		addSails(boatClassCodes, list);

		return list;
	}

	private void addDefault(List<String> list) {
		list.add(context.getString(R.string.list_no_selection));
	}

	private void addAllPower(List<String> list) {
		list.add(context.getString(R.string.list_boat_classes_all_power));
	}

	private void addAllSail(List<String> list) {
		list.add(context.getString(R.string.list_boat_classes_all_sail));
	}

	private void addPowers(BoatClassCodes boatClassCodes, List<String> list) {
		for (String boatClass : boatClassCodes.powerCodes()) {
			list.add(context.getString(R.string.list_boat_classes_power_prefix)
					+ context.getString(R.string.list_boat_classes_prefix_separator)
					+ boatClass);
		}
	}

	private void addSails(BoatClassCodes boatClassCodes, List<String> list) {
		for (String boatClass : boatClassCodes.sailCodes()) {
			list.add(context.getString(R.string.list_boat_classes_sail_prefix)
					+ context.getString(R.string.list_boat_classes_prefix_separator)
					+ boatClass);
		}
	}

	/**
	 * Reverses adapt. The three fixed labels map to fixed pairs, and a prefixed label yields the
	 * matching category plus the text after the prefix and separator as the class.
	 * displayBoatClass must be non-null, since equals is called on it. A label that matches no
	 * branch leaves both fields null, the same result as no selection.
	 */
	public MateBoatClassCode getMatesBoatCategory(String displayBoatClass) {
		MateBoatClassCode classCode = new MateBoatClassCode();

	    //if values don't mean anything, clear this instance.
        if(displayBoatClass.equals(context.getString(R.string.list_no_selection))) {
            classCode.setMatesBoatCategory(null);
            classCode.setMatesBoatClass(null);
        }
		else if (displayBoatClass.equals(context.getString(R.string.list_boat_classes_all_power))) {
			classCode.setMatesBoatCategory(context.getString(R.string.list_boat_classes_mates_power_category));
			classCode.setMatesBoatClass(null);
		} else if (displayBoatClass.equals(context.getString(R.string.list_boat_classes_all_sail))) {
			classCode.setMatesBoatCategory(context.getString(R.string.list_boat_classes_mates_sail_category));
			classCode.setMatesBoatClass(null);
		} else if (displayBoatClass.startsWith(context.getString(R.string.list_boat_classes_power_prefix)
				+ context.getString(R.string.list_boat_classes_prefix_separator))) {
			classCode.setMatesBoatCategory(context.getString(R.string.list_boat_classes_mates_power_category));
			// For a label built as power prefix + separator + code, the substring starting at the
			// combined prefix-and-separator length is exactly that code.
			int beginIndex = (context.getString(R.string.list_boat_classes_power_prefix)
					+ context.getString(R.string.list_boat_classes_prefix_separator)).length();
			classCode.setMatesBoatClass(displayBoatClass.substring(beginIndex));
		} else if (displayBoatClass.startsWith(context.getString(R.string.list_boat_classes_sail_prefix)
				+ context.getString(R.string.list_boat_classes_prefix_separator))) {
			classCode.setMatesBoatCategory(context.getString(R.string.list_boat_classes_mates_sail_category));
			int beginIndex = (context.getString(R.string.list_boat_classes_sail_prefix)
					+ context.getString(R.string.list_boat_classes_prefix_separator)).length();
			classCode.setMatesBoatClass(displayBoatClass.substring(beginIndex));
		}

		return classCode;
	}

	/**
	 * Inverse of getMatesBoatCategory. Both values null gives an empty string, not the
	 * no-selection label. A null class with the power or sail category gives the matching
	 * all-category label.
	 */
	public String getDisplayBoatClassByValue(String boatCategory, String boatClass) {
		String displayBoatClass;

		if(boatCategory == null && boatClass == null) {
			displayBoatClass = "";
		}
		else if(context.getString(R.string.list_boat_classes_mates_power_category).equals(boatCategory) && boatClass == null) {
			displayBoatClass = context.getString(R.string.list_boat_classes_all_power);
		}
		else if(context.getString(R.string.list_boat_classes_mates_sail_category).equals(boatCategory) && boatClass == null) {
			displayBoatClass = context.getString(R.string.list_boat_classes_all_sail);
		}
		else if(context.getString(R.string.list_boat_classes_mates_power_category).equals(boatCategory)) {
			displayBoatClass =
					context.getString(R.string.list_boat_classes_power_prefix) +
							context.getString(R.string.list_boat_classes_prefix_separator) +
							boatClass;
		}
		else {
			// Every remaining pair lands here and is shown with the sail prefix: the sail category
			// with a class, a null category with a class, or a category matching neither resource.
			displayBoatClass =
					context.getString(R.string.list_boat_classes_sail_prefix) +
							context.getString(R.string.list_boat_classes_prefix_separator) +
							boatClass;
		}
		return displayBoatClass;
	}
}
