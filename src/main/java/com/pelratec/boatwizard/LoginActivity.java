/*
 * Shows a username and password form, and every click on the form stores both trimmed values in
 * preferences. A valid login click shows a modal progress dialog and runs a LoginTask, handing it
 * an intent for TabBarActivity and this activity as listener. The task reports back through
 * loginFinished, which dismisses the dialog and then either shows the error or finishes this
 * activity. On creation, saved credentials that are both non-empty are put into the fields and the
 * login button is clicked automatically.
 */
package com.pelratec.boatwizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratec.boatwizard.activities.ForgotPasswordActivity;
import com.pelratec.boatwizard.activities.TabBarActivity;
import com.pelratec.boatwizard.tasks.LoginTask;
import com.pelratec.boatwizard.utils.ConnectivityUtils;
import com.pelratec.boatwizard.utils.IntentUtils;
import com.pelratec.boatwizard.utils.PreferencesUtils;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		LoginTask.Listener {
	LoginTask loginTask;

	// Values for username and password at the time of the login attempt.
	private String password;

	private String username;

	PreferencesUtils prefs;

	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		EditText editPass = (EditText) findViewById(R.id.password);
		Button btnLogin = (Button) findViewById(R.id.login);
		btnLogin.setOnClickListener(this);

		TextView tvForget = (TextView) findViewById(R.id.forget);
		tvForget.setOnClickListener(this);

		editPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// simulate on click event of button
					findViewById(R.id.login).performClick();
					handled = true;
				}
				return handled;

			}
		});
		prefs = PreferencesUtils.getInstance(this.getApplicationContext());

		String username = prefs.getString("username", "");
		String password = prefs.getString("password", "");

		// Auto-login runs only when both saved values are non-empty; performClick calls onClick at
		// once, so the fields are read before onResume later clears the password field.
		if (validateUserName(username) == null) {
			if (validatePassword(password) == null) {
				((EditText) findViewById(R.id.userName)).setText(username);
				((EditText) findViewById(R.id.password)).setText(password);
				findViewById(R.id.login).performClick();

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_login, menu);
		return true;
	}

	/**
	 * Called when a view has been clicked.
	 */
	public void onClick(View v) {

		username = ((EditText) findViewById(R.id.userName)).getText()
				.toString().trim();
		password = ((EditText) findViewById(R.id.password)).getText()
				.toString().trim();
		// Saved before the switch, so the credentials are stored even when only the
		// forgotten-password link was clicked.
		prefs.putString("username", username);
		prefs.putString("password", password);

		switch (v.getId()) {
		case R.id.login:
			handleLoginButtonClick();
			break;
		case R.id.forget:
			handleForgotPasswordClick();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the username is kept when leaving; concatenating with the empty string turns the
		// field's Editable text into a String.
		prefs.putString("username", ""
				+ ((EditText) findViewById(R.id.userName)).getText());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The password field is always emptied on return, so the user must retype it unless the
		// auto-login in onCreate has already fired.
		username = prefs.getString("username", "");

		((EditText) findViewById(R.id.userName)).setText(username);
		((EditText) findViewById(R.id.password)).setText("");
	}

	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing the login screen.
		moveTaskToBack(true);
	}

	public void loginFinished(String errorMessage) {
		// Locks on the same object as the Cancel button handler, so a cancel and a finished result
		// are never handled at the same time.
		synchronized (this) {
			try {
				// A RuntimeException from dismissing is swallowed so that the result below is
				// still handled.
				progressDialog.dismiss();
			} catch (RuntimeException e) {
			}
			// A null message means success and this screen finishes; otherwise the user stays here
			// and sees the error.
			if (errorMessage != null) {
				showLoginAlert(errorMessage);
			} else {
				finish();
			}
		}
	}

	private void showLoginAlert(String detailedMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.msg_login_failed));
		builder.setMessage(detailedMessage);
		builder.setPositiveButton(getString(R.string.button_ok), null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showLoginProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("");
		progressDialog.setMessage(getString(R.string.msg_logging_in));
		// Back and outside touches can't close it; the Cancel button is the only way to stop the
		// task from the dialog.
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setButton(getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						synchronized (LoginActivity.this) {
							loginTask.cancel(true);

						}
					}

				});
		progressDialog.show();
	}

	private String validateUserName(String username) {
		// Only the empty string fails; values coming from onClick are trimmed first, so
		// whitespace-only input fails too.
		if (username.equals("")) {
			return getString(R.string.msg_validate_username);
		} else {
			return null;
		}
	}

	private String validatePassword(String password) {
		if (password.equals("")) {
			return getString(R.string.msg_validate_password);
		} else {
			return null;
		}
	}

	private void handleLoginButtonClick() {

		// Connectivity is checked first, so with no data connection the input is not validated at
		// all.
		if (!ConnectivityUtils.isDataEnabled(getApplicationContext())) {
			showLoginAlert(getString(R.string.msg_no_connection));
		} else if (validateUserName(username) != null
				|| validatePassword(password) != null) {
			// The username message wins: with both fields empty only msg_validate_username is
			// shown.
			String errorMessage = validateUserName(username);
			if (errorMessage == null) {
				errorMessage = validatePassword(password);
			}
			showLoginAlert(errorMessage);
		} else {
			showLoginProgress();

			Intent i = IntentUtils.createIntent(this, TabBarActivity.class);
			// The task gets the application context rather than this activity, and an activity
			// started from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			loginTask = new LoginTask(i, getApplicationContext(), this);
			loginTask.execute();

		}

	}

	private void handleForgotPasswordClick() {
		Intent i = IntentUtils.createIntent(this, ForgotPasswordActivity.class);
		startActivity(i);

	}

}
