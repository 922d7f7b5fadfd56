/*
 * Shows an email compose screen for the boats passed in the launching intent, checks the typed
 * fields and hands a message to SendListingsTask. onResume rebuilds the boat list and resets every
 * field from the current intent. onNewIntent swaps that intent in first, so new extras are read.
 * The tab group number read in onResume picks the ActivityGroup used as dialog context and passed
 * on to the connectivity check and the task. goBack uses the same number to return to the previous
 * view in that group.
 */
package com.pelratec.boatwizard.activities;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.adapters.BasicInventoryAdapter;
import com.pelratec.boatwizard.domain.Boat;
import com.pelratec.boatwizard.tasks.SendListingsTask;
import com.pelratec.boatwizard.utils.ConnectivityUtils;
import com.pelratec.boatwizard.utils.TextUtils;

import java.util.ArrayList;

public class SendListingsActivity extends ListActivity {
	private static final String LOG_TAG = "SendListingsActivity";
	
	public static final String TAB_GROUP = "com.pelratec.boatwizard.activities.GROUP";
	public static final int MY_BOATS_GROUP = 1;
	public static final int MLS_GROUP = 2;
	
	public static final String INTENT_PARAMETERS_BOATS = "parameters.boats";
	public static final String INTENT_PARAMETERS_TO_ADDRESS = "parameters.toAddress";
	/**
	 * Filled from the intent in onResume and sent as the message's boat list.
	 */
	private ArrayList<Boat> boats;
	
    private BasicInventoryAdapter adapter;
    /**
     * Keeps MLS_GROUP when the intent carries no TAB_GROUP extra.
     */
    int belongsToGroup = MLS_GROUP;
    private ActivityGroup activityGroup;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_listings);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
        // Runs on every resume, so any text typed before the screen was left is replaced by these
        // values.
        Parcelable[] parcelables = getIntent().getParcelableArrayExtra(INTENT_PARAMETERS_BOATS);
        boats = new ArrayList<Boat>(parcelables.length);
        for (Parcelable p : parcelables) {
        	boats.add((Boat) p);
        }
        String toAddress = getIntent().getStringExtra(INTENT_PARAMETERS_TO_ADDRESS);
        // The subject is prefilled with the boat's display name only when exactly one boat is
        // sent; for two or more boats it starts empty.
        setText(R.id.compose_subject, boats.size() == 1 ? boats.get(0).getDisplayName() : "");
        setText(R.id.compose_to, toAddress == null ? "" : toAddress);
        setText(R.id.compose_body, "");
        setText(R.id.compose_cc, "");
        
        belongsToGroup = getIntent().getIntExtra(TAB_GROUP, belongsToGroup);
		// A value other than the two group constants leaves activityGroup unchanged.
		if (belongsToGroup == MY_BOATS_GROUP) {
			activityGroup = MyBoatsGroup.group;
		} else if (belongsToGroup == MLS_GROUP) {
			activityGroup = MlsGroup.group;
		}
        
        Log.d(LOG_TAG, "Got " + boats.size() + " boats(s) for " + toAddress);

        adapter = new BasicInventoryAdapter(this, android.R.layout.simple_list_item_1, boats);
        setListAdapter(adapter);
    }
    
    private void setText(int id, String string) {
    	EditText editText = (EditText) findViewById(id);
    	editText.setText(string);
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets the following onResume read its boats and address instead of
		// the ones from the first launch.
		setIntent(intent);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(LOG_TAG, "onLowMemory");
	}
	
	public void sendListings(View v) {
        Log.d(LOG_TAG, "Send!");
        
        EditText toEditText = (EditText) findViewById(R.id.compose_to);
        EditText ccEditText = (EditText) findViewById(R.id.compose_cc);
        EditText subjectEditText = (EditText) findViewById(R.id.compose_subject);
        EditText bodyEditText = (EditText) findViewById(R.id.compose_body);
        
        SendListingsTask.Message message = new SendListingsTask.Message();
        message.to = toEditText.getText().toString().trim();
        message.cc = ccEditText.getText().toString().trim();
        message.subject = subjectEditText.getText().toString().trim();
        message.body = bodyEditText.getText().toString().trim();
        message.boats = boats;
        
		if (TextUtils.isEmpty(message.to)) {
        	showErrorDialog(R.string.msg_no_recipients);
        } else if (!TextUtils.isValidEmailAddress(message.to) || (!TextUtils.isEmpty(message.cc) && !TextUtils.isValidEmailAddress(message.cc))) {
        	showErrorDialog(R.string.msg_no_valid_email);
        } else if ("".equals(message.subject) || "".equals(message.body)) {
        	showErrorDialog(R.string.msg_no_subject_or_body);
        } else if (ConnectivityUtils.checkDataEnabled(this, activityGroup)) {
        	Log.d(LOG_TAG, "Sending: " + message);
			new SendListingsTask(this, activityGroup).execute(message);
        }
    }

	private void showErrorDialog(int messageResId) {
		// The dialog uses the group as its context instead of this activity, so activityGroup must
		// already be set by onResume.
		AlertDialog.Builder builder = new AlertDialog.Builder(activityGroup);
        builder.setTitle(getString(R.string.msg_error));
        builder.setMessage(getString(messageResId));
        builder.setPositiveButton(getString(android.R.string.ok), null);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        AlertDialog dialog = builder.create();
        dialog.show();
	}
    
	@Override
	public void onBackPressed() {
		// Back does not leave the screen directly; it asks for confirmation, and only the OK
		// button navigates away.
		BackDialogListener dialogClickListener = new BackDialogListener();
		AlertDialog.Builder builder = new AlertDialog.Builder(activityGroup);
        builder.setMessage(getString(R.string.msg_confirm_cancel_send));
        builder.setPositiveButton(getString(android.R.string.ok), dialogClickListener);
        builder.setNegativeButton(getString(android.R.string.cancel), dialogClickListener);
        AlertDialog dialog = builder.create();
        dialog.show();
	}

	private class BackDialogListener implements DialogInterface.OnClickListener {
	    public void onClick(DialogInterface dialog, int which) {
	        if (which == DialogInterface.BUTTON_POSITIVE) {
	        	goBack();
	        }
	        dialog.dismiss();
	    }
	};
	
	/**
	 * Returns to the previous view in the tab group recorded in belongsToGroup. It falls back to
	 * the standard back behaviour when that group's static instance is null.
	 */
	public void goBack() {
		switch(belongsToGroup) {
			case SendListingsActivity.MLS_GROUP:
				if (MlsGroup.group == null) {
					super.onBackPressed();
				} else {
					MlsGroup.group.showPreviousView();
				}
				break;
			case SendListingsActivity.MY_BOATS_GROUP:
				if (MyBoatsGroup.group == null) {
					super.onBackPressed();
				} else {
					MyBoatsGroup.group.showPreviousView();
				}
				break;
		}
	}
}
