/*
 * Loads one lead's message thread by lead id on a background thread, with paging values from the
 * constructor. It passes the parsed Lead to the callback on the UI thread unless the task was
 * cancelled. If parsing throws JSONException, the callback receives null.
 */
package com.pelratec.boatwizard.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelratec.boatwizard.domain.Lead;
import com.pelratec.boatwizard.services.MwsJsonParser;
import com.pelratec.boatwizard.services.MwsUrls;
import com.pelratec.boatwizard.services.MwsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FetchLeadMessageTask extends AsyncTask<Void, Void, Lead> {

	private Context context;
	private LeadLoadedCallback callback;
	private int firstResult = 0;
	private int maxResult = 20;
	private long leadId = 0;

	public interface LeadLoadedCallback {
		public void leadLoadedCallback(Lead lead);
	}
	
	public FetchLeadMessageTask(Context context, LeadLoadedCallback callback, int firstResult, int maxResult, long leadId) {
		this.context = context;
		this.callback = callback;
		this.firstResult = firstResult;
		this.maxResult = maxResult;
		this.leadId = leadId;
	}
	
	@Override
	protected Lead doInBackground(Void... params) {
		// create an object to store the query parameters
		Map<String, String> httpParams = new HashMap<String, String>();
		// All three values go into the query as decimal strings; for example, leadId 1234 becomes
		// "1234".
		httpParams.put("firstResult", ""+firstResult);
		httpParams.put("maxResult", ""+maxResult);
		httpParams.put("leadId", ""+leadId);
		
		String uri = MwsUrls.leadDetailsUrl();
		
		// Stays null when parsing fails, unlike FetchLeadListTask, which returns an empty list.
		Lead lead = null;
		
		try {
			String result = MwsUtils.getText(context, uri, httpParams);
			lead = MwsJsonParser.parseLeadMessageThread(result);
		} catch (JSONException je) {
			// text invalid or unavailable, we'll return null
		}
		
		return lead;
	}

	@Override
	protected void onPostExecute(Lead result) {
		super.onPostExecute(result);
		if (!isCancelled())
			if (callback != null)
				callback.leadLoadedCallback(result);
	}
}
