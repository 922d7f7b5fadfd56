/*
 * Shows a boat's additional descriptions as HTML in a WebView, reading the boat from the current
 * intent each time the activity resumes and finishing when none is found. Back goes to the
 * previous view of MlsGroup or MyBoatsGroup, chosen by the GROUP extra, which defaults to 2.
 */
package com.pelratec.boatwizard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.domain.Boat;

public class DescriptionActivity extends Activity {
	
	private static final String LOG_TAG = "DescriptionActivity";
	private Boat boat = null;
	/**
	 * Selects who handles back: 2 means MlsGroup, 1 means MyBoatsGroup, and any other value makes
	 * back do nothing.
	 */
	int belongsToGroup = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_description);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets the next onResume read the boat from the newest intent.
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				boat = (Boat) bundle.getParcelable("com.pelratec.boatwizard.activities.boat");
			}
		}

		// A new intent with no extras keeps the boat read earlier; the screen only finishes when
		// no boat has been found.
		if (boat == null) {
			finish();
		} else {
			belongsToGroup = getIntent().getIntExtra("com.pelratec.boatwizard.activities.GROUP", belongsToGroup);

			runOnUiThread(new Runnable() {
				public void run() {
					WebView webview = (WebView) findViewById(R.id.descr);
					webview.getSettings().setDomStorageEnabled(true);
					// Returning true for every URL keeps the WebView from following links in the
					// description.
					webview.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							//block all link navigation
					        return true;
					    }
						
					});
					webview.loadDataWithBaseURL(null, composeDescriptionHtml(), "text/html", "utf-8", null);
				}
			});
		}
	}
	
	private String composeDescriptionHtml() {
		
		StringBuffer allDescriptions = new StringBuffer("");
		for (String string : boat.additionalDescriptions) {
			if (string != null) {
				// Each non-null description becomes its own paragraph and div, with the
				// customContactInformation heading replaced by readable text; null entries are
				// skipped.
				allDescriptions.append(String.format("<p><div class='content'>%s</div></p>", string.replace("<strong>customContactInformation</strong>", "<strong>Custom Contact Information</strong>")));
			}
		}
		
		return "<html><body>" + allDescriptions.toString() + "</body></html>";
	}

	@Override
	public void onBackPressed() {
		switch (belongsToGroup) {
		case 2:
			if (MlsGroup.group == null) {
				super.onBackPressed();
			} else {
				MlsGroup.group.showPreviousView();
			}
			break;

		case 1:
			if (MyBoatsGroup.group == null) {
				super.onBackPressed();
			} else {
				MyBoatsGroup.group.showPreviousView();
			}
			break;

		default:
			break;
		}

	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(LOG_TAG, "onLowMemory");
	}

}
