package com.pelratec.boatwizard.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.services.MwsUtils;
import com.pelratec.boatwizard.utils.PreferencesUtils;

/**
 * Attempts to login in the background.
 */
public class LoginTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * The message is null on a successful broker login. Otherwise it is a user-facing error text.
     */
    public interface Listener {
        void loginFinished(String message);
    }

    private static final String LOG_TAG = "LoginTask";

    private Context context;
    private Intent intent;
    private Listener listener;

    /**
     * The intent is started only after a successful broker login.
     */
    public LoginTask(Intent intent, Context context, Listener listener) {
        this.context = context;
        this.intent = intent;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return MwsUtils.login(this.context);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        Log.d(LOG_TAG, "Login Result: " + result);

        PreferencesUtils prefs = PreferencesUtils.getInstance(context);
        if (result) {
            // If this is successful we'll need to check whether they are a broker or not
            boolean broker = prefs.getBoolean("isBroker", false);
            if (broker) {
                // The listener is told before the next activity starts.
                listener.loginFinished(null);
                context.startActivity(intent);
            }
            else {
                // Logout if they are an individual user, we only support brokers
                MwsUtils.logout(context);
                listener.loginFinished(context.getString(R.string.msg_brokerage_only));
            }
        }
        else {
            // Invalid password, so removed cached value
            prefs.remove("password");
            listener.loginFinished(context.getString(R.string.dialog_login_failed));
        }
    }

}
