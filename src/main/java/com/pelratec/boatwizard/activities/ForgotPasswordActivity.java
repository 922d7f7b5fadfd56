/*
 * Lets the user request a password reset: the username field is filled from preferences and saved
 * back, checked locally, and then ResetPasswordTask is started with this activity as its listener.
 * A cancellable progress dialog covers the request; resetFinished dismisses it and shows either an
 * error alert or a success alert whose OK button returns to LoginActivity. Pressing back also
 * saves the username and starts LoginActivity.
 */
package com.pelratec.boatwizard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.pelratec.boatwizard.LoginActivity;
import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.services.MwsUtils;
import com.pelratec.boatwizard.tasks.ResetPasswordTask;
import com.pelratec.boatwizard.utils.ConnectivityUtils;
import com.pelratec.boatwizard.utils.IntentUtils;
import com.pelratec.boatwizard.utils.PreferencesUtils;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener, ResetPasswordTask.Listener {
	
	private static final String LOG_TAG = "ForgotPasswordActivity";
	/**
	 * Created in showRequestProgress before the task starts and dismissed in resetFinished.
	 */
	ProgressDialog progressDialog;
	ResetPasswordTask resetPasswordTask;
	private String username;
	PreferencesUtils prefs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_forgot_password);
        findViewById(R.id.resetButton).setOnClickListener(this);
        
        // Preloads the stored username; an empty field when none is stored.
        prefs = PreferencesUtils.getInstance(getApplicationContext());
		username = prefs.getString("username", "");
		
		((EditText) findViewById(R.id.forgotPasswordUsername)).setText(username);
    }
    
    @Override
    public void onClick(View view) {
		// Trimmed before saving and checking, so a name made only of spaces counts as empty.
		username = ((EditText) findViewById(R.id.forgotPasswordUsername)).getText().toString().trim();
		// Saved before any check, so the name is kept even when no request is sent; with no data
		// connection the no-connection alert wins even over an empty name.
		prefs.putString("username", username);
		
		// check to see if we have an open data connection
		if (!ConnectivityUtils.isDataEnabled(getApplicationContext())) {
			showLoginAlert(getString(R.string.msg_no_connection));
		} else {
			// first, let's do a little client-side validation (no need to goto the server to get nonsense!)
			if (validateUserName(username) != null)
				showLoginAlert(validateUserName(username));
			else {
				showRequestProgress();
				Intent intent = IntentUtils.createNoHistoryIntent(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	// The task is given this activity as its Listener, which is how resetFinished gets
		    	// the result.
		    	resetPasswordTask = new ResetPasswordTask(getApplicationContext(), ForgotPasswordActivity.this);
		    	resetPasswordTask.execute();
			}
		}
	}
    
    @Override
	public void onBackPressed() {
		// super.onBackPressed runs first, then the field is saved and LoginActivity is started
		// with a no-history intent before this activity finishes.
		super.onBackPressed();
		username = ((EditText) findViewById(R.id.forgotPasswordUsername)).getText().toString().trim();
		prefs.putString("username", username);
		
		Intent i = IntentUtils.createNoHistoryIntent(this, LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}
    
    @Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(LOG_TAG, "onLowMemory");
	}
    
    private void showLoginAlert(String detailedMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_reset_pass_error));
		builder.setMessage(detailedMessage);
		builder.setPositiveButton("OK", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
    
    private void showSuccessAlert(String detailedMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.title_reset_pass));
		builder.setMessage(detailedMessage);
		// Only the success alert navigates: OK starts LoginActivity and finishes this screen.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent i = IntentUtils.createNoHistoryIntent(ForgotPasswordActivity.this, LoginActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
    
    private void showRequestProgress () {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Requesting");
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(true);
		// Cancel locks on the activity just as resetFinished does, so cancelling and handling the
		// result never run at the same time.
		progressDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				synchronized (ForgotPasswordActivity.this) {
					resetPasswordTask.cancel(true);
				}
			}
		});
		progressDialog.show();
	}
    
    /**
     * Returns the message to show, or null when the name is acceptable; only the empty string is
     * rejected.
     */
    private String validateUserName (String username) {
		// make sure user name is not empty
		if (username.equals(""))
			return getString(R.string.msg_validate_username);
		return null;
	}
    
    @Override
	public void resetFinished(final MwsUtils.Result result) {
		synchronized (ForgotPasswordActivity.this) {
			progressDialog.dismiss();
			if (!result.success)
				showLoginAlert(result.message);
			else {
				// A successful reset clears the stored password before the success message is
				// shown.
				prefs.putString("password", "");
				showSuccessAlert(result.message);
			}
		}
	}
}
