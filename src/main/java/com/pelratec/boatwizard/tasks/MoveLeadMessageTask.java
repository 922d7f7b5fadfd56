/*
 * Moves a lead into a numbered folder on the server in the background, then reports success or
 * failure to a callback on the UI thread. doInBackground sends the folder and lead id to the move
 * URL and takes the JSON "success" flag as the result. onPostExecute calls one of the two callback
 * methods, passing the requested folder either way.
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

public class MoveLeadMessageTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Exactly one of these runs for each task that finishes uncancelled with a callback set, and
     * each gets the folder that was requested, not one read from the reply.
     */
    public interface LeadMovedCallback {
        void leadMovedSuccess(int destinationFolder);
        void leadMovedFailed(int destinationFolder);
    }

    /**
     * Defaults of folder 1 and lead 0 are always overwritten by the constructor.
     */
    private int folder = 1;
    private long leadId = 0;
    private Context context;
    private LeadMovedCallback callback;

    public MoveLeadMessageTask(Context context, LeadMovedCallback callback, int folder, long leadId) {
        this.context = context;
        this.callback = callback;
        this.folder = folder;
        this.leadId = leadId;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("folder", "" + folder);
        httpParams.put("leadId", "" +leadId);
        String url = MwsUrls.leadMoveFolderUrl();
        boolean isSuccess = false;
        try {
            // Unparsable JSON or a missing success field leaves isSuccess false, which leads to
            // leadMovedFailed.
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

        // Call the callback with the moved value
        if (!isCancelled() && callback != null) {
            if (result.booleanValue() == true) {
                callback.leadMovedSuccess(folder);
            }
            else {
                callback.leadMovedFailed(folder);
            }
        }
    }

}
