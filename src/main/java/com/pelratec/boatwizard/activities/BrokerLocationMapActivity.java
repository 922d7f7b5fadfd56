/*
 * Shows a map for the broker name and address passed in the intent. onCreate requests the map
 * asynchronously, and onMapReady enables zoom controls and runs FetchLocationTask with the map,
 * name and address. onResume rereads name and address from the latest intent and, once a map
 * exists, clears it and runs onMapReady again. Back navigation goes through the activity group
 * chosen by the GROUP extra.
 */
package com.pelratec.boatwizard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentActivity;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.tasks.FetchLocationTask;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class BrokerLocationMapActivity extends FragmentActivity implements OnMapReadyCallback {
	private static final String LOG_TAG = "BrokerLocationMapActivity";

	public static final String ADDRESS = "com.pelratec.boatwizard.activities.map.ADDR";
	public static final String NAME = "com.pelratec.boatwizard.activities.map.NAME";

    private Handler handler;
    private GoogleMap googleMap;
    /**
     * 1 routes back presses to MyBoatsGroup and 2 to MlsGroup; any other value only finishes the
     * activity.
     */
    int belongsToGroup = 2;

	private String address, name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);

		// start background handler thread
        HandlerThread t = new HandlerThread("");
        // The thread runs until onDestroy quits its looper.
        t.start();
        handler = new Handler(t.getLooper());

        if (getIntent()==null) {
            finish();
        } else {
	        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
	                .findFragmentById(R.id.map);
	        mapFragment.getMapAsync(this);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without the extra, the previous value is kept, which starts at 2.
		belongsToGroup = getIntent().getIntExtra("com.pelratec.boatwizard.activities.GROUP", belongsToGroup);

        if (getIntent()!=null) {
            address = getIntent().getStringExtra(ADDRESS);
            name = getIntent().getStringExtra(NAME);
        }

        // A screen shown again for another boat looks up the name and address just read.
        if (googleMap!=null) {
            googleMap.clear();
            onMapReady(googleMap);
        }
	}
	
	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// Lets the next onResume read the name and address from the newest request.
		setIntent(newIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

        if (handler!=null) {
        	// stop handler thread looper
            handler.getLooper().quit();
        }
	}

	@Override
	public void onBackPressed() {
		switch (belongsToGroup) {
		case 1:
			// When the group's static instance is null, the default back handling runs instead.
			if (MyBoatsGroup.group==null) {
				super.onBackPressed();
			} else {
				MyBoatsGroup.group.showPreviousView();
			}
			break;
		case 2:
			if (MlsGroup.group==null) {
				super.onBackPressed();
			} else {
				MlsGroup.group.showPreviousView();
			}
			break;
		default:
			break;
		}

		// The activity finishes after whichever back handling ran.
		finish();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		this.googleMap.getUiSettings().setZoomControlsEnabled(true);
		
		// Uses whatever name and address hold at this moment, and onResume calls this again once
		// they have been read.
		new FetchLocationTask(getApplicationContext(), this.googleMap, name, address).execute(address);
	}


}
