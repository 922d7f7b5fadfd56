/*
 * Runs the password recovery request in the background and hands its result to a listener on the
 * UI thread. doInBackground stores the MwsUtils.Result in a field and returns only its success
 * flag. onPostExecute logs that flag and passes the stored object, not the boolean, to the
 * listener.
 */
package com.pelratec.boatwizard.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pelratec.boatwizard.services.MwsUtils;

/**
 * Attempts to reset the password in the background.
 */
public class ResetPasswordTask extends AsyncTask<Void, Void, Boolean> {

    public interface Listener {
        void resetFinished(MwsUtils.Result result);
    }

    private static final String LOG_TAG = "ResetPasswordTask";

    private Context context;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it on the UI
     * thread.
     */
    private MwsUtils.Result result;
    private Listener listener;

    public ResetPasswordTask(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        this.result = MwsUtils.recover(this.context);
        return result.success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        Log.d(LOG_TAG, "Reset Result: " + success);

        // The listener is called for both outcomes and must not be null.
        listener.resetFinished(result);
    }

}
