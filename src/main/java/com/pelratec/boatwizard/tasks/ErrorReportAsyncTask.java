/*
 * Posts an error report, prefixed with the device's maker and model, to the error-report URL on a
 * background thread and hands the outcome to the subclass through callback. doInBackground returns
 * false without any network call when the context is null, the report is empty or data is off.
 * Otherwise success means the server replied 200. onPostExecute calls callback on the UI thread
 * unless the task was cancelled.
 */
package com.pelratec.boatwizard.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.pelratec.boatwizard.services.MwsUrls;
import com.pelratec.boatwizard.utils.ConnectivityUtils;
import com.pelratec.boatwizard.utils.PreferencesUtils;
import com.pelratec.boatwizard.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public abstract class ErrorReportAsyncTask extends AsyncTask<String, Void, Boolean>{
	/**
	 * Resolved once when the class loads, so every report goes to the same URL.
	 */
	private static final String POST_URL = MwsUrls.errorReportUrl();

	/**
	 * This callback is used to indicate that we are done uploading a report.
	 * The success parameter indicates whether or not the upload succeeded. If
	 * you need to give the user a reload button or something like that,
	 * implement that reload functionality with this callback.
	 * 
	 * @param success
	 */
	public abstract void callback(boolean success);
	
	public Context context;
	
	public ErrorReportAsyncTask(Context context){
		this.context = context;
	}
	
	
	@Override
	protected Boolean doInBackground(String... params) {
		boolean result = false;

		if (context == null)
			return false;

		// Only the first argument is used; any further ones are ignored.
		String erReport = params[0];
		
		if (TextUtils.isEmpty(erReport))
			return result;

		PreferencesUtils pref = PreferencesUtils.getInstance(context);
		if (ConnectivityUtils.isDataEnabled(context)) {
			try {
				// A fresh client for each report, separate from MwsUtils' shared client and its
				// cookie store.
				HttpClient client = new DefaultHttpClient();

				HttpPost request = new HttpPost(POST_URL);
				// Produces text like "Maker/Model (Brand) - product", placed on the line before
				// the report.
				String deviceInfo = String.format("%s/%s (%s) - %s",
						Build.MANUFACTURER, Build.MODEL, Build.BRAND,
						Build.PRODUCT);

				// Add your data
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("report", deviceInfo + "\n"
						+ erReport));
				pairs.add(new BasicNameValuePair("app",
						"BoatWizard App for Android"));
				// The stored username, or an empty string when none is saved.
				pairs.add(new BasicNameValuePair("user", pref.getString("username","")));

				// Encoding POST data
				request.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

				// Execute HTTP Post Request
				HttpResponse response = client.execute(request);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = true;
				}
				client.getConnectionManager().shutdown();

			} catch (Exception e) {
				// Any failure leaves result false, so callback receives false.
				e.printStackTrace();
			}

		}

		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!isCancelled())
			callback(result);
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	
}
