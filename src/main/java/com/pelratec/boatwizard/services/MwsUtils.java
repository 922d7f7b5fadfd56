/*
 * Sends requests to the mobile API through one static HTTP client and one static context, whose
 * cookie store carries the session across every call. login posts the stored username and password
 * and saves the returned account and session fields to preferences. getText builds a GET or POST
 * with the parameters in the query string, and when the first try gets a 401 it calls login and
 * repeats the request once. logout removes the stored credentials, resets the open activity groups
 * and empties the shared cookie store, so the next request starts without a session.
 */
package com.pelratec.boatwizard.services;

import android.content.Context;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.pelratec.boatwizard.activities.MlsGroup;
import com.pelratec.boatwizard.activities.MyBoatsGroup;
import com.pelratec.boatwizard.activities.TabBarActivity;
import com.pelratec.boatwizard.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A set of static utilities for communicating over HTTP with the mobile API.
 * Keeps a shared cookie store for the session and logs in again as necessary.
 */
public class MwsUtils {
	private static final String LOG_TAG = "HttpUtil";
	/**
	 * Sentinel the private getText returns for a 401 on a first try; the public getText checks for
	 * it to decide whether to log in and retry.
	 */
	private static final String NEED_LOGIN = "NEED_LOGIN";
	/**
	 * Single client shared by every static method; each request goes through it with CONTEXT, so
	 * cookies set by login are sent with later calls.
	 */
	private static final HttpClient CLIENT = AndroidHttpClient
			.newInstance("BoatWizard/Android");
	private static final HttpContext CONTEXT = new BasicHttpContext();
	static {
		// Attaching the cookie store to the context is what keeps the session: login's response
		// cookies land here and logout clears this same store.
		CONTEXT.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
	}

	/**
	 * Picks the request type in the private getText; parameters go in the query string for both
	 * types.
	 */
	public enum Method {
		GET, POST
	};

	/**
	 * The request result, and if it fails, the reason in plain text
         *
	 */
	public static class Result {
		/**
		 * True only when the request succeeded and its reply passed the check in recover.
		 */
		public boolean success;
		/**
		 * The server's message on success or failure, or a "Service failure: ..." text built from
		 * the HTTP status or the exception.
		 */
		public String message;

		public Result(final boolean success, final String message) {
			this.success = success;
			this.message = message;
		}
	}

	/**
	 * Logs the user out: clears the stored credentials and session data,
	 * resets the activity groups and clears the session cookies.
	 */
	public static void logout(final Context applicationContext) {
		// Removes every key that login writes, plus the stored username and password, so a later
		// login has no credentials to send.
		PreferencesUtils pref = PreferencesUtils.getInstance(applicationContext);
		pref.remove("username");
		pref.remove("password");
		pref.remove("accountId");
		pref.remove("isBroker");
		pref.remove("sessionId");
		pref.remove("userAccountId");

		// Each static instance is reset only if it exists, so logout works before any of these
		// screens has been opened.
		if (MyBoatsGroup.group!=null) MyBoatsGroup.group.reset();
		if (MlsGroup.group!=null) MlsGroup.group.reset();
		if (TabBarActivity.tabBar!=null) TabBarActivity.tabBar.finish();

		BasicCookieStore cookieStore = (BasicCookieStore) CONTEXT
		.getAttribute(ClientContext.COOKIE_STORE);
		cookieStore.clear();
	}

	/**
	 * Logs in to the service with the stored username and password and
	 * stores the returned session data.
	 * 
	 * @return true if the login succeeded and the session data was stored
	 */
	public static boolean login(final Context applicationContext) {
		String uri = MwsUrls.loginUrl();

		PreferencesUtils pref = PreferencesUtils.getInstance(applicationContext);
		// Missing credentials default to empty strings and are still sent; the server's reply then
		// decides the outcome.
		String username = pref.getString("username", "");
		String password = pref.getString("password", "");

		// make POST request to the given URL
		HttpPost httppost = new HttpPost(uri);
		String sResp = null;
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userName", username));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			// Credentials go in a form-encoded body, not in the query string as in getText.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = CLIENT.execute(httppost, CONTEXT);
			int statusCode = response.getStatusLine().getStatusCode();
			// The body is read before the status check, so the entity is consumed on both
			// outcomes.
			sResp = EntityUtils.toString(response.getEntity());
			if (statusCode != HttpStatus.SC_OK) {
				Log.w(LOG_TAG, "Got status code " + statusCode + " from " + uri);
				return false;
			}
		} catch (Exception e) {
			// Any failure while building, sending or reading the request ends here with false and
			// nothing stored.
			Log.e(LOG_TAG, "Exception getting response from " + uri, e);
			return false;
		}
		boolean bSuccess = false;
		JSONObject jResp = null;
		try {
			jResp = new JSONObject(sResp);
			// parse session data here
			int accountId = jResp.getInt("accountId");
			pref.putInt("accountId", accountId);
			boolean isBroker = jResp.getBoolean("isBroker");
			pref.putBoolean("isBroker", isBroker);
			String sessionId = jResp.getString("sessionId");
			pref.putString("sessionId", sessionId);
			int userAccountId = jResp.getInt("userAccountId");
			pref.putInt("userAccountId", userAccountId);

			bSuccess = true;
		} catch (JSONException e) {
			Log.w(LOG_TAG, "Exception parsing login response from " + uri, e);
		}
		return bSuccess;
	}

	/**
	 * Requests an HTTP resource as GET and returns the text returned over HTTP
	 * 
	 * @param uri
	 *            the URL to make an HTTP request to
	 * @return the text returned by the web service or "" if there was a
	 *         communications failure
	 */
	public static String getText(Context context, String uri,
			Map<String, String> params) {
		// Defaults to GET.
		return getText(context, uri, params, Method.GET);
	}

	public static String getText(Context context, String uri,
			Map<String, String> params, Method method) {
		/*
		 * authenticate and try one more time if a 401 is returned. Otherwise,
		 * just return the result of getText()
		 */
		String result = getText(uri, params, true, method);
		// login's return value is not checked, so the retry always runs. It passes tryLogin false,
		// so a second 401 yields "" instead of another login.
		if (NEED_LOGIN.equals(result)) {
			login(context);
			result = getText(uri, params, false, method);
		}
		return result;
	}

	/**
	 * Returns the body of a 200 response, NEED_LOGIN for a 401 when tryLogin is true, and "" for
	 * any other status or any exception. Callers therefore cannot tell an empty 200 body from a
	 * failure.
	 */
	private static String getText(String uri, Map<String, String> params,
			boolean tryLogin, Method method) {
		String text;
		try {
			// Parameters are appended to the query string for GET and POST alike, and a POST gets
			// no body. For example, a URL ending in /boat with {boatid=42} becomes
			// /boat?boatid=42, with keys in the map's iteration order. A null map leaves the URL
			// unchanged.
			if (params != null) {
				Uri.Builder builder = Uri.parse(uri).buildUpon();
				for (String key : params.keySet()) {
					builder.appendQueryParameter(key, params.get(key));
				}
				uri = builder.build().toString();
			}

			HttpUriRequest request;

			if (method == Method.GET) {
				request = new HttpGet(uri);
			} else if (method == Method.POST) {
				request = new HttpPost(uri);
			} else {
				throw new IllegalArgumentException("Unrecognized method: "
						+ method);
			}

			HttpResponse response = CLIENT.execute(request, CONTEXT);
			int statusCode = response.getStatusLine().getStatusCode();
			// Read whatever the status, as login() does, so the connection goes back to the pool.
			String body = EntityUtils.toString(response.getEntity());
			// With tryLogin false, a 401 falls through to the branch below and yields "".
			if (tryLogin && statusCode == HttpStatus.SC_UNAUTHORIZED) {
				Log.i(LOG_TAG, "Got 401: session expired? Need to log in");
				text = NEED_LOGIN;
			} else if (statusCode != HttpStatus.SC_OK) {
				Log.w(LOG_TAG, "Got status code " + statusCode + " from " + uri);
				text = "";
			} else {
				text = body;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception getting text from " + uri, e);
			text = "";
		}
		return text;
	}

	/**
	 * Requests a password recovery for the stored username, and returns a
	 * friendly, human readable response, suitable for displaying in an alert.
	 * 
	 * @return the result with a human readable response from the server
	 */
	public static Result recover(final Context applicationContext) {
		PreferencesUtils pref = PreferencesUtils.getInstance(applicationContext);
		// Uses the stored username, or an empty string if none is saved.
		String username = pref.getString("username", "");
		HttpPost httppost = new HttpPost(MwsUrls.loginRecoveryUrl());

		// execute the request for the remote data
		String sResp = null;
		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// The field name here is "username", while login sends "userName".
			nameValuePairs.add(new BasicNameValuePair("username", username));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = CLIENT.execute(httppost, CONTEXT);
			sResp = EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.w(LOG_TAG, "Got status code "
						+ response.getStatusLine().getStatusCode());
				// For example, a 500 reply gives the message "Service failure: HTTP 500".
				return new Result(false, "Service failure: HTTP "
						+ response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception getting response.", e);
			return new Result(false, "Service failure: " + e.getMessage());
		}
		Result r = null;
		try {
			// The reply must be JSON with a string "msg"; a non-JSON body or a missing key returns
			// a failure carrying the parse error's text.
			JSONObject jsonMsg = new JSONObject(sResp);
			String msg = jsonMsg.getString("msg");
			Log.d(LOG_TAG, "got msg:" + msg);
			// Success depends only on whether msg contains this phrase. Any other msg, even from a
			// 200 reply, is passed back as a failure with the server's text for display.
			if (!msg
					.contains("Your new password was sent to")) {
				// must be failure!
				r = new Result(false, msg);
			} else {
				r = new Result(true, msg);
			}

		} catch (JSONException e) {
			Log.e(LOG_TAG, "Exception getting response.", e);
			return new Result(false, "Service failure: " + e.getMessage());
		}
		return r;
	}
}
