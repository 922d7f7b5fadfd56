/*
 * Fetches one page of boat search results in the background and appends it to an inventory list
 * adapter. onPreExecute shows a loading dialog only when the list is still empty. doInBackground
 * turns the search parameters and saved settings into request parameters, asks for the next 20
 * boats after those already loaded, and parses the reply using the chosen unit system.
 * onPostExecute appends the page, updates status text and total, dismisses the dialog, restores
 * focus and scroll position, and clears the parameters' changed flag; cancelling only dismisses
 * the dialog.
 */
package com.pelratec.boatwizard.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.activities.AbstractInventoryActivity;
import com.pelratec.boatwizard.activities.TabBarActivity;
import com.pelratec.boatwizard.adapters.CheckboxInventoryAdapter;
import com.pelratec.boatwizard.domain.InventorySearchParameters;
import com.pelratec.boatwizard.domain.SystemOfUnits;
import com.pelratec.boatwizard.services.BoatSearchResults;
import com.pelratec.boatwizard.services.MwsJsonParser;
import com.pelratec.boatwizard.services.MwsUrls;
import com.pelratec.boatwizard.services.MwsUtils;
import com.pelratec.boatwizard.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class SearchResultsTask extends AsyncTask<Void, Void, Integer> {

    private static final String LOG_TAG = "SearchResultsTask";

    private AbstractInventoryActivity activity;
    private CheckboxInventoryAdapter adapter;
    private InventorySearchParameters parameters;
    private ProgressDialog progressDialog = null;
    /**
     * Parsed page, set in the background and read in onPostExecute; stays null when the reply
     * cannot be parsed.
     */
    private BoatSearchResults results;

    public SearchResultsTask(AbstractInventoryActivity activity, CheckboxInventoryAdapter adapter, InventorySearchParameters parameters) {
        this.activity = activity;
        this.adapter = adapter;
        this.parameters = parameters;
        // A null argument is logged and replaced by default parameters, so the getters used later
        // never run on null.
        if (this.parameters == null) {
            Log.e(LOG_TAG, "Got null parameters");
            this.parameters = new InventorySearchParameters();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog appears only while nothing is loaded yet, so fetching further pages shows no
        // dialog.
        if (adapter != null && adapter.boats.isEmpty()) {
            this.progressDialog = ProgressDialog.show(TabBarActivity.getCurrentActivityGroup(), "", activity.getString(R.string.msg_loading), true, false);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Set up the HTTP Parameters
        Map<String, String> httpParams = new HashMap<String, String>();
        // addParameter drops null values, so unset criteria are left out of the request instead of
        // being sent empty.
        addParameter(httpParams, "boat-type", parameters.getBoatType());
        addParameter(httpParams, "title", parameters.getKeywords());
        addParameter(httpParams, "yearMin", parameters.getStartYear());
        addParameter(httpParams, "yearMax", parameters.getEndYear());
        addParameter(httpParams, "priceMin", parameters.getStartPrice());
        addParameter(httpParams, "priceMax", parameters.getEndPrice());
        addParameter(httpParams, "lengthMin", parameters.getStartLength());
        addParameter(httpParams, "lengthMax", parameters.getEndLength());
        addParameter(httpParams, "boatClass", parameters.getBoatClass());
        addParameter(httpParams, "boatCategory", parameters.getBoatCategory());
        addParameter(httpParams, "country", parameters.getCountry());
        addParameter(httpParams, "state", parameters.getState());

        // Get the boats
        PreferencesUtils prefs = PreferencesUtils.getInstance(activity);
        String json = listBoatsAsJson(httpParams, prefs);

        // Convert the boats
        Integer totalCount = 0;
        // The units label comes from the settings, defaulting to "Imperial", and the parser uses
        // it when building the boats.
        SystemOfUnits systemOfUnits = SystemOfUnits.forLabel(prefs.getString("settings_sys_of_units", "Imperial"));
        try {
            // The page is appended in onPostExecute, on the UI thread that reads the list.
            results = MwsJsonParser.parseSearchResults(json, systemOfUnits);
            totalCount = results.getTotalCount();
        }
        catch (Exception e) {
            Log.w(LOG_TAG, "Exception parsing json", e);
        }
        return totalCount;
    }

    /**
     * Values are sent through toString, e.g. a year of 1995 goes out as "1995".
     */
    private void addParameter(Map<String, String> params, String key, Object value) {
        if (value != null) {
            params.put(key, value.toString());
        }
    }

    private String listBoatsAsJson(Map<String, String> httpParams, PreferencesUtils prefs) {
        String url = MwsUrls.boatListUrl();
        // The offset is the count already in the adapter, so with 40 boats loaded this sends
        // firstResult 40 and maxResult 20 for the next page.
        httpParams.put("firstResult", Integer.toString(adapter.boats.size()));
        httpParams.put("maxResult", "20");
        // Exclusive, co-op and currency come from saved settings, defaulting to false, false and
        // USD.
        httpParams.put("exclusiveOnly", Boolean.toString(prefs.getBoolean("settings_central_exclusive", false)));
        httpParams.put("coopOnly", Boolean.toString(prefs.getBoolean("settings_cobrokerage", false)));
        httpParams.put("currency", prefs.getString("settings_currency", "USD"));
        httpParams.put("sort", parameters.getSortCriteria().sortString);
        return MwsUtils.getText(activity, url, httpParams);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // onPostExecute does not run for a cancelled task, so the dialog from onPreExecute has to
        // be dismissed here.
        removeDialog();
    }

    @Override
    protected void onPostExecute(Integer totalCount) {
        if (results != null) {
            adapter.boats.addAll(results.getBoats());
        }

        // Update the Status Text
        activity.setStatusText(totalCount);

        // Remove the Dialog
        removeDialog();

        // Update the Adapter
        adapter.totalCount = totalCount;
        // The adapter's list and total must both be updated before this refresh so the view sees
        // the new page.
        adapter.notifyDataSetChanged();

        // A sort empties the list, which gives up the focus that takes the back key to the tab's
        // group. With nothing else focused, the filled list takes it back.
        if (activity.getListView().getRootView().findFocus() == null) {
            activity.getListView().requestFocus();
        }

        // Scroll to the correct row.
        activity.scrollToDisplayPosition();

        // Marks the parameters as handled once their page has been shown.
        parameters.setChanged(false);
    }

    private void removeDialog() {
        try {
            // Any RuntimeException from dismiss is swallowed so that both finishing and cancelling
            // still complete.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        catch (RuntimeException e) {
            // Ignore
        }
    }

}
