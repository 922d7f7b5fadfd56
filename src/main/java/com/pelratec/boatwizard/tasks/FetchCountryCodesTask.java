/*
 * Fetches the country list on a background thread. On the UI thread it checks the list with
 * MwsJsonParser.parseCountryCodes before caching it in preferences under "countries". When the
 * cached text changes, CountryCodeParser rebuilds its codes. Text that fails to parse changes
 * nothing and skips the callback.
 */
package com.pelratec.boatwizard.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelratec.boatwizard.services.MwsJsonParser;
import com.pelratec.boatwizard.services.MwsUrls;
import com.pelratec.boatwizard.services.MwsUtils;
import com.pelratec.boatwizard.utils.CountryCodeParser;
import com.pelratec.boatwizard.utils.PreferencesUtils;
import com.pelratec.boatwizard.utils.TextUtils;

import java.util.HashMap;

import org.json.JSONException;

public class FetchCountryCodesTask extends AsyncTask<Void, Void, String> {
	
	private Context context;
	private CountryCodesLoadedCallback callback;
	
	public interface CountryCodesLoadedCallback {
		public abstract void done();
	}
	
	public FetchCountryCodesTask(Context context, CountryCodesLoadedCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	protected String doInBackground(Void... params) {
	    String uri = MwsUrls.boatCountriesUrl();
		// Sends no query parameters; a failed request yields "".
		return MwsUtils.getText(context, uri, new HashMap<String, String>());
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			try {
				// A JSONException here skips storing, the refresh and the callback.
				MwsJsonParser.parseCountryCodes(result);
				
				if (!TextUtils.isEmpty(result) &&
                            !TextUtils.areEqual(result, 
                            PreferencesUtils.getInstance(context).getString("countries", ""))) {
					// The rebuild runs only when the text differs from the cached copy, so an
					// unchanged list costs no refresh.
					PreferencesUtils.getInstance(context).putString("countries", result);
					/* rebuild our cache & country codes */
					CountryCodeParser.getInstance(context).refreshCountryCodes(context);
				}
				if (callback != null) callback.done();
			} catch (JSONException e) {
				Log.e("FetchCountryCodesTask", "Unparsable json returned by a web-service call: " + result, e);
			}
		}
	}
}
