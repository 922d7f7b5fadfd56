/*
 * Fetches the boat class list through MwsUtils.getText on a background thread. On the UI thread it
 * then checks the list with MwsJsonParser.parseBoatCodes and caches it in preferences under
 * "boat_classes". Text that fails to parse is not stored and the callback is not called, so the
 * previously cached list stays in place.
 */
package com.pelratec.boatwizard.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelratec.boatwizard.services.MwsJsonParser;
import com.pelratec.boatwizard.services.MwsUrls;
import com.pelratec.boatwizard.services.MwsUtils;
import com.pelratec.boatwizard.utils.PreferencesUtils;
import com.pelratec.boatwizard.utils.TextUtils;

import java.util.HashMap;

import org.json.JSONException;

public class FetchBoatClassCodesTask extends AsyncTask<Void, Void, String> {
	
	private Context context;
	private BoatClassCodesLoadedCallback callback;
	
	public interface BoatClassCodesLoadedCallback {
		public abstract void done();
	}
	
	public FetchBoatClassCodesTask(Context context, BoatClassCodesLoadedCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	@Override
	protected String doInBackground(Void... params) {
	    String uri = MwsUrls.boatClassesUrl();
		// An empty, non-null map adds no query parameters; a failed request yields "".
		return MwsUtils.getText(context, uri, new HashMap<String, String>());
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			/* parse json, don't allow bad json to go to the preferences */
			try {
				// Parsed only as a check; the return value is dropped, and a JSONException skips
				// both storing and the callback.
				MwsJsonParser.parseBoatCodes(result);

				/* store the json if it changed */
				if (!TextUtils.isEmpty(result) &&
						!TextUtils.areEqual(result,
						PreferencesUtils.getInstance(context).getString(
						"boat_classes", ""))) {
					// Reached only for non-empty text that differs from the cached copy, so an
					// unchanged list is not rewritten.
					PreferencesUtils.getInstance(context).putString(
							"boat_classes", result);
				}

				if (callback!=null) callback.done();
			} catch (JSONException e) {
				Log.e("FetchBoatClassCodesTask", "Unparsable json returned by a web-service call: " + result, e);
			}
		}
	}
}
