/*
 * Loads one page of leads from one folder on a background thread and passes the list to the
 * callback on the UI thread unless the task was cancelled. Paging values, the folder and optional
 * search terms come from the constructor and become query parameters for MwsUtils.getText. A parse
 * failure yields an empty list rather than null.
 */
package com.pelratec.boatwizard.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelratec.boatwizard.domain.Lead;
import com.pelratec.boatwizard.services.MwsJsonParser;
import com.pelratec.boatwizard.services.MwsUrls;
import com.pelratec.boatwizard.services.MwsUtils;
import com.pelratec.boatwizard.utils.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FetchLeadListTask extends AsyncTask<Void, Void, List<Lead>> {

	private Context context;
	private LeadListLoadedCallback callback;
	private int firstResult = 0;
	private int maxResult = 20;
	private int folder = 1;
	private String searchTerms = "";
	/**
	 * Sent as searchType only when searchTerms is non-empty.
	 */
	private String searchRestrictionType = "0";

	public interface LeadListLoadedCallback {
		public void leadsLoadedCallback(List<Lead> leads);
	}
	
	public FetchLeadListTask(Context context, LeadListLoadedCallback callback, int firstResult, int maxResult, int folder, String searchTerms, String searchType) {
		this.context = context;
		this.callback = callback;
		this.firstResult = firstResult;
		this.maxResult = maxResult;
		this.folder = folder;
		this.searchTerms = searchTerms;
		this.searchRestrictionType = searchType;
	}
	
	@Override
	protected List<Lead> doInBackground(Void... params) {
		// create an object to store the query parameters
		Map<String, String> httpParams = new HashMap<String, String>();
		// Numbers are sent as decimal strings; for example, firstResult 40 becomes "40".
		httpParams.put("firstResult", ""+firstResult);
		httpParams.put("maxResult", ""+maxResult);
		// Sub-accounts are always requested.
		httpParams.put("includeSubAccounts", "true");
		httpParams.put("folder", ""+folder);

		// Without search terms, neither searchWords nor searchType is sent, so the request carries
		// only paging, folder and sub-account values.
		if (!TextUtils.isEmpty(searchTerms)) {
			httpParams.put("searchWords", searchTerms);
			httpParams.put("searchType", searchRestrictionType);
		}

		String uri = MwsUrls.leadListUrl();
		
		// Pre-filled so the callback gets an empty list, not null, when parsing throws.
		List<Lead> leads = new ArrayList<Lead>();
		
		try {
			String result = MwsUtils.getText(context, uri, httpParams);
			leads = MwsJsonParser.parseLeadList(result);
		} catch (JSONException je) {
			// text invalid or unavailable, we'll return an empty list
		}
		
		return leads;
	}

	@Override
	protected void onPostExecute(List<Lead> result) {
		super.onPostExecute(result);
		// The callback runs only if the task was not cancelled and a callback was given.
		if (!isCancelled())
			if (callback != null)
				callback.leadsLoadedCallback(result);
	}
}
