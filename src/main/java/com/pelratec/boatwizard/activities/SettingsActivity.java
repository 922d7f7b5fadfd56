/*
 * Builds the settings screen from the preferences XML and wires each entry: a version title, two
 * list choices whose summaries show the chosen label, a privacy policy link and logout. Both list
 * preferences follow one pattern. A missing or unknown stored value is reset to the default, its
 * label is shown, and a listener keeps the label in step on each change.
 */
package com.pelratec.boatwizard.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Menu;

import com.pelratec.boatwizard.LoginActivity;
import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.services.MwsUtils;
import com.pelratec.boatwizard.utils.IntentUtils;

public class SettingsActivity extends PreferenceActivity {
	private static final String LOG_TAG = "SettingsActivity";
	
	ListPreference currencyList;
	ListPreference sysOfUnitsList;
	Preference privacyPolicy;
	Preference logout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences);
        
    	Preference versionPref = findPreference("settings_version");
    	// Stays "unknown" if the package lookup fails. Otherwise it becomes the version name
    	// followed by the build number label and value.
    	String versionName = "unknown";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionName = versionName + " " + getText(R.string.build_number_label) + " " + getText(R.string.build_number_value);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "No version name found in package.");
		}
    	versionPref.setTitle(versionName);
        
		currencyList = (ListPreference) findPreference("settings_currency");
		CharSequence currencyValue = currencyList.getValue();
		// A stored value that is null or not among the list's values is replaced by the default
		// value's index. It is then reread so the summary lookup below finds a valid index.
		if (currencyValue == null || currencyList.findIndexOfValue(currencyValue.toString()) == -1) {
			currencyList.setValueIndex(currencyList.findIndexOfValue(getString(R.string.settings_default_currency_value)));
			currencyValue = currencyList.getValue();
		}
		currencyList.setSummary(currencyList.getEntries()[currencyList.findIndexOfValue(currencyValue.toString())]);
		currencyList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returning true lets the new value be saved; the summary switches to the entry
				// label at the same index as the new value.
				preference.setSummary(currencyList.getEntries()[currencyList.findIndexOfValue(newValue.toString())]);
				return true;
			}
		});
        
		sysOfUnitsList = (ListPreference) findPreference("settings_sys_of_units");
		CharSequence sysOfUnitsValue = sysOfUnitsList.getValue();
		// Same repair as for the currency list, using the default units value.
		if (sysOfUnitsValue == null || sysOfUnitsList.findIndexOfValue(sysOfUnitsValue.toString()) == -1) {
			sysOfUnitsList.setValueIndex(sysOfUnitsList.findIndexOfValue(getString(R.string.settings_default_sys_of_units_value)));
			sysOfUnitsValue = sysOfUnitsList.getValue();
		}
		sysOfUnitsList.setSummary(sysOfUnitsList.getEntries()[sysOfUnitsList.findIndexOfValue(sysOfUnitsValue.toString())]);
		sysOfUnitsList.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary(sysOfUnitsList.getEntries()[sysOfUnitsList.findIndexOfValue(newValue.toString())]);
				return true;
			}
		});
		
		privacyPolicy = findPreference("settings_privacy_policy");
		privacyPolicy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				String url = getString(R.string.settings_privacy_policy_url);
				Intent i = new Intent(Intent.ACTION_VIEW);
				// ACTION_VIEW with the policy URL lets the system pick an app to open it.
				i.setData(Uri.parse(url));
				startActivity(i);
				return true;
			}
		});
		
		logout = findPreference("settings_logout");
		logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Logout runs before the login screen starts, and NEW_TASK with CLEAR_TOP is added
				// to the login intent's flags.
				MwsUtils.logout(getApplicationContext());
		    	Intent i = IntentUtils.createNoHistoryIntent(SettingsActivity.this, LoginActivity.class);
		    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				return true;
			}
		});
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown for this screen.
		return false;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(LOG_TAG, "onLowMemory");
	}
}
