/*
 * Activity group for the boat inventory that holds a stack of HistoryItem entries starting at
 * InventoryActivity. If a history array is retained from the previous instance, its top activity
 * is restarted instead. The group also seeds the stored boat class and country lists with bundled
 * fallback JSON and starts a task to fetch each one. Each task's completion sets a flag that is
 * saved in the bundle, so a recreated group skips a finished fetch. Both tasks are cancelled on
 * destroy.
 */
package com.pelratec.boatwizard.activities;

import android.os.Bundle;
import android.view.Window;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.domain.HistoryItem;
import com.pelratec.boatwizard.tasks.FetchBoatClassCodesTask;
import com.pelratec.boatwizard.tasks.FetchCountryCodesTask;
import com.pelratec.boatwizard.utils.IntentUtils;
import com.pelratec.boatwizard.utils.PreferencesUtils;
import com.pelratec.boatwizard.utils.TextUtils;

import java.util.Arrays;
import java.util.Stack;

public class MyBoatsGroup extends BoatwizardActivityGroup
{
	public static MyBoatsGroup group;
	private FetchBoatClassCodesTask boatClassTask;
	private FetchCountryCodesTask countryTask;
	private boolean boatClassesLoaded = false;
	private boolean countryCodesLoaded = false;

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		history = new Stack<HistoryItem>();
		group = this;
		// Returns the object retained by the previous instance, if any, cast to a HistoryItem
		// array.
		HistoryItem[] temp = (HistoryItem[])getLastNonConfigurationInstance();
		if (temp != null && temp.length > 0)
		{
			history.addAll(Arrays.asList(temp));
			// Start the previous Activity now
			Window window = getLocalActivityManager().startActivity(history.peek().activityId, history.peek().intent);

			// Show it
			setContentView(window.getDecorView());
		}
		else
		{
			showView("InventoryActivity", IntentUtils.createIntent(this, InventoryActivity.class));
		}
		if (icicle != null)
		{
			boatClassesLoaded = icicle.getBoolean("boatClassesLoaded", false);
			countryCodesLoaded = icicle.getBoolean("countryLoaded", false);
		}
		if (!boatClassesLoaded)
		{
			// Use fallback json to avoid problems
			if (TextUtils.areEqual("",
					PreferencesUtils.getInstance(this).getString("boat_classes",
							getString(R.string.mobile_web_services_fallback_json_boat_classes)))){
				PreferencesUtils
						.getInstance(this)
						.putString("boat_classes",
								getString(R.string.mobile_web_services_fallback_json_boat_classes));

			}
			boatClassTask = new FetchBoatClassCodesTask(this, new FetchBoatClassCodesTask.BoatClassCodesLoadedCallback()
			{

				@Override
				public void done()
				{
					// The flag turns true only when done runs, so a group recreated before then
					// fetches again.
					boatClassesLoaded = true;
				}
			});
			boatClassTask.execute();
		}
		if (!countryCodesLoaded)
		{
			// Same fallback seeding as the boat classes, for the countries key.
			if (TextUtils.areEqual("",
					PreferencesUtils.getInstance(this).getString("countries",
							getString(R.string.mobile_web_services_fallback_json_countries)))){
				PreferencesUtils
						.getInstance(this)
						.putString("countries",
								getString(R.string.mobile_web_services_fallback_json_countries));

			}

			countryTask = new FetchCountryCodesTask(this, new FetchCountryCodesTask.CountryCodesLoadedCallback()
			{

				@Override
				public void done()
				{
					countryCodesLoaded = true;
				}
			});
			countryTask.execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The key "countryLoaded" must match the one read in onCreate.
		outState.putBoolean("countryLoaded", countryCodesLoaded);
		outState.putBoolean("boatClassesLoaded", boatClassesLoaded);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		// delete the group data
		super.onDestroy();
		reset();
		group = null;
		// Each pending fetch is cancelled and its reference dropped once the group is torn down.
		if (boatClassTask != null)
		{
			if (!boatClassTask.isCancelled())
			{
				boatClassTask.cancel(true);
			}
			boatClassTask = null;
		}
		if (countryTask != null)
		{
			if (!countryTask.isCancelled())
			{
				countryTask.cancel(true);
			}
			countryTask = null;
		}
	}

	@Override
	public void onBackPressed()
	{
		if (group == null)
		{
			super.onBackPressed();
		}
		else
		{
			group.showPreviousView();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
}
