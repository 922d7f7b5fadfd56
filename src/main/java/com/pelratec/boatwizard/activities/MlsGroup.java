/*
 * Activity group for inventory search that keeps its own stack of HistoryItem entries. A fresh
 * start opens InventorySearchActivity. On restore, the stack is rebuilt from the saved bundle and
 * the top entry's activity is restarted as the content view. The static group field points at the
 * live instance and is cleared on destroy.
 */
package com.pelratec.boatwizard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.pelratec.boatwizard.domain.HistoryItem;

import java.util.ArrayList;
import java.util.Stack;

public class MlsGroup extends BoatwizardActivityGroup
{
	public static MlsGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		history = new Stack<HistoryItem>();
		group = this;
		// Only a fresh start opens the search screen; a recreated group rebuilds its stack in
		// onRestoreInstanceState instead.
		if (savedInstanceState == null)
		{
			Intent startSearchIntent = new Intent(this, InventorySearchActivity.class);
			showView("InventorySearchActivity", startSearchIntent);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Save the custom group history
		outState.putParcelableArrayList("history", new ArrayList<HistoryItem>(history));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// restore the custom group history
		ArrayList<HistoryItem> savedHistory = savedInstanceState.getParcelableArrayList("history");
		history.addAll(savedHistory);

		// Start the previous Activity now
		Window window = getLocalActivityManager().startActivity(history.peek().activityId, history.peek().intent);

		// Show it
		setContentView(window.getDecorView());
	}

	@Override
	protected void onDestroy()
	{
		// delete the group data
		super.onDestroy();
		reset();
		group = null;
	}

	@Override
	public void onBackPressed()
	{
		// group is null only once onDestroy has run.
		if (group == null)
		{
			super.onBackPressed();
		}
		else
		{
			group.showPreviousView();
		}
	}
}
