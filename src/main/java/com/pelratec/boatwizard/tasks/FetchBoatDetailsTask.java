/*
 * Loads one boat's details by id. onPreExecute opens a progress dialog, and doInBackground
 * requests the details with the saved currency and parses them with the saved system of units.
 * onPostExecute closes the dialog and passes the Boat, or null after a parse failure, to the
 * callback. Cancelling also closes the dialog, and then no callback is made.
 */
package com.pelratec.boatwizard.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.domain.Boat;
import com.pelratec.boatwizard.domain.SystemOfUnits;
import com.pelratec.boatwizard.services.MwsJsonParser;
import com.pelratec.boatwizard.services.MwsUrls;
import com.pelratec.boatwizard.services.MwsUtils;
import com.pelratec.boatwizard.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FetchBoatDetailsTask extends AsyncTask<String, Void, Boat> {
	
	private Context context;
	private ProgressDialog progressDialog;
	private BoatLoadedCallback callback;

	public interface BoatLoadedCallback {
		public void boatLoadedCallback(Boat boat);
	}
	
	public FetchBoatDetailsTask(Context context, BoatLoadedCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		removeDialog();
	}
	
	private void removeDialog() {
		// Swallows any RuntimeException from cancel, so closing a dialog whose window is already
		// gone does not crash the task.
		try {
			if (progressDialog != null)
				progressDialog.cancel();
		} catch (RuntimeException e) {
			// ignore
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(context, "",
				context.getText(R.string.msg_loading_data), true);
	}
	
	@Override
	protected Boat doInBackground(String... params) {
		Boat boat = null;
		
		PreferencesUtils prefs = PreferencesUtils.getInstance(context);
		
        Map<String, String> httpParams = new HashMap<String, String>();
        // params[0] must be the boat id; calling execute with no arguments makes this line throw.
        httpParams.put("boatid", params[0]);
        // Falls back to USD, and below to Imperial, when no setting is saved.
        httpParams.put("currency", prefs.getString("settings_currency", "USD"));
        
        String uri = MwsUrls.boatDetailsUrl();
        
        SystemOfUnits systemOfUnits = SystemOfUnits.forLabel(prefs.getString("settings_sys_of_units", "Imperial"));
        
        try {
			String text = MwsUtils.getText(context, uri, httpParams);
			// If parsing throws JSONException, boat stays null and the callback receives null.
			boat = MwsJsonParser.parseBoat(text, systemOfUnits);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
		return boat;
	}
	
	@Override
	protected void onPostExecute(Boat result) {
		super.onPostExecute(result);
		// The dialog is closed before the cancel check, so it goes away whether or not the
		// callback runs.
		removeDialog();
		if (!isCancelled())
			if (callback !=null)
				callback.boatLoadedCallback(result);
	}
}
