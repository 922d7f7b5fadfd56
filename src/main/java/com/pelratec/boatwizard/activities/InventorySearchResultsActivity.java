/*
 * Shows the boats found by a search whose parameters arrive in the launching intent, using the
 * boats list, adapter and params inherited from AbstractInventoryActivity. onResume runs a
 * SearchResultsTask when the network check passes and the parameters are flagged as changed. The
 * loaded boats, the total count and the scroll position go into the saved instance state and are
 * restored, so the list can reappear without searching again. Opening details, sending listings
 * and going back all go through MlsGroup.group, which swaps the views.
 */
package com.pelratec.boatwizard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.domain.Boat;
import com.pelratec.boatwizard.tasks.SearchResultsTask;
import com.pelratec.boatwizard.utils.ConnectivityUtils;
import com.pelratec.boatwizard.utils.IntentUtils;

import java.util.ArrayList;

/**
 * Activity to display inventory search results.
 * Shows a list of boats returned from the MLS search. 
 *
 */
public class InventorySearchResultsActivity extends AbstractInventoryActivity {

	private static final String LOG_TAG = "InventorySearchResultsActivity";
	
	private int displayPosition;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_search_results);

        //Get the parameters from the Intent
        this.params = getIntent().getParcelableExtra(InventorySearchActivity.INTENT_EXTRA_NAME_PARAMETERS);
        
        if(savedInstanceState == null){
        	//give up initializing the scroll position
        	displayPosition = 0;
        	
        	// The boat type is set only on a fresh create. On recreation, params come from the
        	// intent that onPause rewrote, and that intent already carries this value.
        	params.setBoatType("mls-boats");
        }
	}
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
        outState.putInt("displayPosition", displayPosition);    
        
        // putParcelableArrayList takes an ArrayList, so boats is copied into one first.
        ArrayList<Boat> boatsArray = new ArrayList<Boat>(boats);
        outState.putParcelableArrayList("boats", boatsArray);
        outState.putInt("totalCount", adapter.totalCount);

	}
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        displayPosition = savedInstanceState.getInt("displayPosition");
        
        ArrayList<Boat> boatsArray = savedInstanceState.getParcelableArrayList("boats");
        
        //TODO: Make sure we are not overwriting any incoming search results
        if(boatsArray != null){
        	
        	// The restored rows are added to boats, and the total count is put back before the
        	// status text, sort buttons and scroll position are refreshed from them.
        	boats.addAll(boatsArray);
            adapter.totalCount = savedInstanceState.getInt("totalCount");
            
            //Update the screen
            setStatusText(adapter.totalCount);
            
            setSortButtons(params.getSortCriteria());
            
            scrollToDisplayPosition();
        }
        
	}
	@Override
    protected void onResume(){
		super.onResume();
		//Check the network connection
		if(ConnectivityUtils.checkDataEnabled(this, MlsGroup.group)){
			// Existing results are kept unless the parameters report a change. Clearing boats and
			// zeroing totalCount first lets the task fill an empty list.
			if(params.isChanged()){
				//Clear out the old search results
				boats.clear();
				adapter.totalCount = 0;
				
				//Execute the search task
				new SearchResultsTask(this, this.adapter, params).execute();
			}
		}else{
			// Without a data connection, only the error message is shown and no search runs.
			TextView resultsText = (TextView) findViewById(R.id.inventory_search_results_total);
			resultsText.setText(getResources().getText(R.string.msg_network_connection_error));
		}
	}
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		
        super.onListItemClick(l, v, position, id);
        
    	// Positions at or beyond the loaded boats are ignored. For example, with five boats
    	// loaded, position 5 opens nothing.
    	if ((boats != null) && (boats.size() > position)) {
    		
                Boat boat = boats.get(position); 
        			            
                Intent intent = IntentUtils.createIntent(getBaseContext(), BasicDetailsActivity.class);
    		    Bundle bundle = new Bundle();
                bundle.putParcelable("com.pelratec.boatwizard.activities.boat", boat);
                bundle.putInt("com.pelratec.boatwizard.activities.GROUP", 2);
                intent.putExtras(bundle);

                MlsGroup.group.showView("BasicDetailsActivity",intent);
    	}

    } 
	/**
	 * Override the default onBackPressed method
	 */
	@Override
    public void onBackPressed() {
    	// With no group container, the activity falls back to the default back behaviour.
    	if (MlsGroup.group == null) {
    		super.onBackPressed(); 
    	} else {
    		MlsGroup.group.showPreviousView();
    	}
	}
    
    @Override
    protected void onPause() {
		super.onPause();
		//Add the params
		if(params != null){
			// The intent is rewritten with the current params, so a recreated activity reads the
			// latest criteria in onCreate.
			setIntent(getIntent().putExtra(InventorySearchActivity.INTENT_EXTRA_NAME_PARAMETERS, params));
		}
    }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		//Drop the loaded data
		if(boats != null){
			// Dropping the rows and marking params as changed makes the next onResume run the
			// search again.
			boats.clear();
			adapter.totalCount = 0;
			adapter.notifyDataSetChanged();
			
			//Cause the data to be reloaded if the user hits the back button
			params.setChanged(true);
		}
		
		Log.i(LOG_TAG, "onLowMemory");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	 public void sendListings(View view) {
         Log.d(LOG_TAG, "Sending listings: " + adapter.countCheckedBoats());
         // Only the boats checked in the adapter are passed to the send screen.
         Intent intent = IntentUtils.createNoHistoryIntent(this, com.pelratec.boatwizard.activities.SendListingsActivity.class);
         intent.putExtra("parameters.boats", adapter.getCheckedBoats());
         intent.putExtra("com.pelratec.boatwizard.activities.GROUP", 2);
         MlsGroup.group.showView("SendBoatsToContact", intent);
	 }
	 
	@Override
	protected int getDisplayPosition() {
		// This is the scroll position that onSaveInstanceState stores and that
		// scrollToDisplayPosition returns to after a restore.
		return displayPosition;
	}
	@Override
	protected void setDisplayPosition(int displayPosition) {
		this.displayPosition = displayPosition;
	}
}
