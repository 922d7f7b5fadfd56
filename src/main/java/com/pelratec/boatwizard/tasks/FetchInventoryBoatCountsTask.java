/*
 * Fetches three boat counts, one per boat type and one after another, on a background thread. Each
 * count is written as text like " (12)" into the TextView at the same index. A request or parse
 * failure gives an empty string for that slot, so the array always has three entries in type
 * order. Afterwards the task drops its references to the views.
 */
package com.pelratec.boatwizard.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.pelratec.boatwizard.services.MwsUrls;
import com.pelratec.boatwizard.services.MwsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the inventory boat counts (my boats, office boats, brokerage boats)
 * 
 */
public class FetchInventoryBoatCountsTask extends AsyncTask<Void, Void, String[]> {

	private Context context;
	/**
	 * Must hold at least three views, in the same order as boatTypes; onPostExecute indexes it by
	 * result position.
	 */
	private TextView[] defaultBoatsCount;

	public FetchInventoryBoatCountsTask(Context context,
			TextView defaultBoatsCount[]) {
		this.context = context;
		this.defaultBoatsCount = defaultBoatsCount;
	}

	@Override
	protected String[] doInBackground(Void... params) {
		ArrayList<String> items = new ArrayList<String>();
		// create an object to store the query parameters
		Map<String, String> httpParams = new HashMap<String, String>();
		httpParams.put("coopOnly", "false");
		httpParams.put("exclusiveOnly", "false");

		// create an array containing the boat types to get the counts for
		String[] boatTypes = new String[] { "my-boats", "office-boats",
				"brokerage-boats" };

		// loop through each boat type and fetch the inventory
		for (String s : boatTypes) {
			// set the type in the query parameters
			httpParams.put("boat-type", s);

			// The same map is reused, so each pass overwrites boat-type and keeps the two filter
			// flags.
			String uri = MwsUrls.boatCountUrl();
			// hit the server and parse the counts returned
			try {
				// getText returns "" on failure, and new JSONObject("") throws JSONException, so a
				// failed request lands in the catch just like a malformed reply.
				JSONObject obj = new JSONObject(MwsUtils.getText(context, uri,
						httpParams));
				int i = obj.getInt("count");
				items.add(" ("
						+ i + ")");
			} catch (JSONException e) {
				e.printStackTrace();
				// The empty string keeps the slot, so later counts stay aligned with their views.
				items.add("");
			}
		}
		return items.toArray(new String[0]);
	}

	@Override
	protected void onPostExecute(String[] result) {
		super.onPostExecute(result);
		// if the user hasn't cancelled, apply the numbers returned to the
		// textviews specified
		if (!isCancelled()) {
			for (int x=0; x < result.length; x++)
				defaultBoatsCount[x].setText(result[x]);
		}
		// destroy the references to the views
		for (int i = 0; i < defaultBoatsCount.length; i++) {
			// Runs whether or not the task was cancelled, so no views are held after
			// onPostExecute.
			defaultBoatsCount[i] = null;
		}
	}
}
