/*
 * Hosts the lead manager screens as child activities and publishes itself in the static `group`,
 * which the child activities use to show views, show dialogs and go back. When a history saved
 * across a configuration change is handed back, its top entry is restarted; otherwise
 * LeadManagerActivity is shown first.
 */
package com.pelratec.boatwizard.activities;

import android.os.Bundle;
import android.view.Window;

import com.pelratec.boatwizard.domain.HistoryItem;
import com.pelratec.boatwizard.utils.IntentUtils;

import java.util.Arrays;
import java.util.Stack;

public class LeadManagerGroup extends BoatwizardActivityGroup {

public static LeadManagerGroup group;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		history = new Stack<HistoryItem>();
		
		group = this;
		
		HistoryItem[] temp = (HistoryItem[]) getLastNonConfigurationInstance();
		if(temp != null && temp.length > 0) {
			history.addAll(Arrays.asList(temp));
			
			Window window = getLocalActivityManager().startActivity(history.peek().activityId, 
					history.peek().intent);
	
			setContentView(window.getDecorView()); 
		} else {
			showView(LeadManagerActivity.class.getSimpleName(), IntentUtils.createIntent(this, LeadManagerActivity.class));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		reset();
		// `group` is cleared, so code that checks for null falls back to the default back
		// behaviour.
		group = null;
	}
	
	@Override
	public void onBackPressed() {
		if(group == null) {
			super.onBackPressed();
		} else {
			LeadManagerGroup.group.showPreviousView();
		}
	}
}
