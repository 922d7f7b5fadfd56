/*
 * Marks one lead message as read on the server in the background and tells a callback on the UI
 * thread only when the server confirms it. doInBackground sends the message id with read=true to
 * the lead read URL and takes the JSON "success" flag as its result. onPostExecute calls done()
 * only for a true result on a task that was not cancelled.
 */
package com.pelratec.boatwizard.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelratec.boatwizard.services.MwsUrls;
import com.pelratec.boatwizard.services.MwsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkLeadMessageReadTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * done() is the only notification; a failed or unparsable request produces no call at all.
     */
    public interface LeadMarkedReadCallback {
        void done();
    }

    private long leadId = 0;
    private Context context;
    private LeadMarkedReadCallback callback;

    public MarkLeadMessageReadTask(Context context, LeadMarkedReadCallback callback, long leadId) {
        this.context = context;
        this.callback = callback;
        this.leadId = leadId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("leadMessageId", "" + leadId);
        httpParams.put("read", "true");
        String url = MwsUrls.leadReadUrl();
        boolean isSuccess = false;
        try {
            // A reply that is not JSON, or has no boolean success field, leaves isSuccess false.
            JSONObject json = new JSONObject(MwsUtils.getText(context, url, httpParams));
            isSuccess = json.optBoolean("success", false);
        }
        catch (JSONException e) {
            // Ignore
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Notify the callback once the message was marked read
        if (!isCancelled() && callback != null && result.booleanValue() == true) {
            this.callback.done();
        }
    }

}
