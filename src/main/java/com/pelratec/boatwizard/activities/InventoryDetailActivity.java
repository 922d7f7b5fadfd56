/*
 * Lists one inventory of boats, the user's, the office's or the company's, chosen by the
 * officehierarchy extra; each resume titles the screen from a string resource named by that key
 * and runs SearchResultsTask with the matching boat type. Tapping a boat opens
 * BasicDetailsActivity in MyBoatsGroup, and sendListings passes the checked boats to
 * SendListingsActivity. The scroll position lives in a static field shared by every instance.
 */
package com.pelratec.boatwizard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.adapters.BasicInventoryAdapter;
import com.pelratec.boatwizard.domain.Boat;
import com.pelratec.boatwizard.domain.InventorySearchParameters;
import com.pelratec.boatwizard.tasks.SearchResultsTask;
import com.pelratec.boatwizard.utils.ConnectivityUtils;
import com.pelratec.boatwizard.utils.IntentUtils;

public class InventoryDetailActivity extends AbstractInventoryActivity {
	
	private static final String LOG_TAG = "InventoryDetailActivity";
	
	/**
	 * Static, so InventoryActivity can reset it before opening a list and it outlives each
	 * instance; read and written through getDisplayPosition and setDisplayPosition.
	 */
	public static int displayPosition = 0;
	
	public OfficeHierarchy boatsIncluded;
	TextView title;
	
	public enum OfficeHierarchy {
	    /**
	     * Each constant holds the row key used in the officehierarchy extra and as the name of its
	     * title string resource.
	     */
	    MINE("myboats"), OFFICE("officeboats"), COMPANY("companyboats");
	     
	    private final String theKey;
	    
	    private OfficeHierarchy(String theKey) {
	        this.theKey = theKey;
	    }

	    /**
	     * Linear match on the key; an unknown or null string gives null.
	     */
	    public static OfficeHierarchy fromString(String theString) {
	        for (OfficeHierarchy hierarchy : OfficeHierarchy.values()) {
	            if (hierarchy.theKey.equals(theString)) {
	                return hierarchy;
	            }
	        }

	        return null;
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.activity_inventory_detail);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Read on every resume so the list follows the current intent; the title lookup below
		// expects one of the three keys.
		String value = getIntent().getStringExtra("officehierarchy");
		boatsIncluded = OfficeHierarchy.fromString(value);
		
		title = (TextView) findViewById(R.id.invDetTitle);
		String packageName = this.getPackageName();
		// The title string is found by name, e.g. the key "officeboats" resolves to the string
		// resource officeboats in this package.
		int resId = getResources().getIdentifier(boatsIncluded.theKey, "string", packageName);
		title.setText(getString(resId));

		// A fresh parameter object on each resume, with the boat type taken from the hierarchy:
		// my-boats, office-boats or brokerage-boats.
		params = new InventorySearchParameters();
		if (boatsIncluded == OfficeHierarchy.MINE) {
			params.setBoatType("my-boats");
		} else if (boatsIncluded == OfficeHierarchy.OFFICE) {
			params.setBoatType("office-boats");
		} else if (boatsIncluded == OfficeHierarchy.COMPANY) {
			params.setBoatType("brokerage-boats");
		}
		
		if (ConnectivityUtils.checkDataEnabled(this, MyBoatsGroup.group)) {
			// The task fills the inherited adapter from the search; without a connection the total
			// view shows an error instead.
			new SearchResultsTask(this, adapter, params).execute();
		} else {
			TextView totalView = (TextView) findViewById(R.id.inventory_search_results_total);
			totalView.setText(getResources().getText(R.string.msg_network_connection_error));
		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
	
	@Override
	public void onBackPressed() {
		if (MyBoatsGroup.group == null) {
			super.onBackPressed();
		} else {
			MyBoatsGroup.group.showPreviousView();
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(LOG_TAG, "onLowMemory");
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The size check ignores taps beyond the adapter's boat list.
		if (((BasicInventoryAdapter) getListAdapter()).boats.size() > position) {
			Boat boat = ((BasicInventoryAdapter) getListAdapter()).boats.get(position);
			
			Intent intent = IntentUtils.createIntent(getBaseContext(), BasicDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("com.pelratec.boatwizard.activities.boat", boat);
			bundle.putInt("com.pelratec.boatwizard.activities.GROUP", 1);
			intent.putExtras(bundle);
			
			MyBoatsGroup.group.showView("MyBoatBasicDetailsActivity", intent);
		}
	}
	
	public void sendListings(View view) {
		Intent intent = IntentUtils.createNoHistoryIntent(this, SendListingsActivity.class);
		
		//put the selected boats into the intent
		intent.putExtra("parameters.boats", adapter.getCheckedBoats());
		// GROUP 1 ties the send screen to MyBoatsGroup, as for the details screen.
		intent.putExtra("com.pelratec.boatwizard.activities.GROUP", 1);
		MyBoatsGroup.group.showView("SendBoatsToContact", intent);
	}
	
	@Override
	protected int getDisplayPosition() {
		return displayPosition;
	}
	
	@Override
	protected void setDisplayPosition(int displayPosition) {
		// Writes the static field, so later instances see the same value.
		InventoryDetailActivity.displayPosition = displayPosition;
	}

}
