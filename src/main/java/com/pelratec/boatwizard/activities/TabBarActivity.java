/*
 * Hosts the app's four tabs, each loading its own activity. It keeps the live instance in a static
 * field so other classes can show or hide the tab strip and find the ActivityGroup behind the
 * current tab. The field is set in onCreate and cleared in onDestroy, so the static helpers work
 * only while the activity exists. Each resume also tries to submit a pending crash report.
 */
package com.pelratec.boatwizard.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.utils.CrashUtils;
import com.pelratec.boatwizard.utils.IntentUtils;

public class TabBarActivity extends TabActivity {
    public static final String TAB_MY_BOATS = "My Boats";
    public static final String TAB_SEARCH = "Search";
    public static final String TAB_LEAD_MANAGER = "Lead Manager";
    public static final String TAB_SETTINGS = "Settings";
    
    /**
     * Null before onCreate and after onDestroy. showTabs, hideTabs and getCurrentActivityGroup
     * dereference it without checking.
     */
    public static TabBarActivity tabBar;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        tabBar = this;
        
        setContentView(R.layout.tabs);
        
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Reusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab

        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent(this, MyBoatsGroup.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec(TAB_MY_BOATS);
        spec.setIndicator(getString(R.string.myboats),
                          getResources().getDrawable(R.drawable.ic_tab_myboats));
        spec.setContent(intent);
        // Each tab tag is also the key getCurrentActivityGroup compares against, so renaming a
        // TAB_ constant changes which group it returns.
        tabHost.addTab(spec);
        
        // Do the same for the other tabs
        intent = new Intent(this, MlsGroup.class);
        spec = tabHost.newTabSpec(TAB_SEARCH);
        spec.setIndicator(getString(R.string.label_listings),
                          getResources().getDrawable(R.drawable.ic_tab_mls));
        spec.setContent(intent);
        tabHost.addTab(spec);

        intent = IntentUtils.createIntent(this, LeadManagerGroup.class);
        spec = tabHost.newTabSpec(TAB_LEAD_MANAGER);
        spec.setIndicator(getString(R.string.label_leads),
                          getResources().getDrawable(R.drawable.ic_tab_lm));
        spec.setContent(intent);
        tabHost.addTab(spec);
        
        intent = IntentUtils.createIntent(this, SettingsActivity.class);
        spec = tabHost.newTabSpec(TAB_SETTINGS);
        spec.setIndicator(getString(R.string.label_settings), 
        		          getResources().getDrawable(R.drawable.ic_tab_settings));
        spec.setContent(intent);
        tabHost.addTab(spec);

        // Set background imgs    
        TabWidget tw = tabHost.getTabWidget();        
    	// Gives every tab indicator the same selector background, covering all four tabs added
    	// above.
    	for (int m = 0;m<tw.getChildCount();m++){
    		tw.getChildAt(m).setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selector));
    	}
    }
	
    protected void onDestroy() {
        super.onDestroy();
        tabBar = null;
    }
    
    /*
     * Submits any pending error report on resume.
     */
    protected void onResume() {
    	super.onResume();
	  	// Any exception from the report submission is printed and swallowed, so the resume still
	  	// completes.
	  	try {
	  		CrashUtils.SubmitErrorReport(this.getBaseContext());
	  	} 
	  	catch(Exception ee){
	  		ee.printStackTrace();
	  	}
    }

    @Override
	public void onLowMemory() {
		super.onLowMemory();
	}
    
    public static void showTabs() {
    	tabBar.getTabHost().getTabWidget().setVisibility(View.VISIBLE);
    }
    
    public static void hideTabs() {
    	// GONE removes the strip from the layout, so the tab content can use the freed space.
    	tabBar.getTabHost().getTabWidget().setVisibility(View.GONE);
    }

	public static BoatwizardActivityGroup getCurrentActivityGroup() {
		// Only My Boats and Search map to groups. Lead Manager, Settings or a null tag return
		// null, so callers must handle that case.
		String currentTab = tabBar.getTabHost().getCurrentTabTag();
		if (TextUtils.equals(currentTab, TAB_MY_BOATS)) {
			return MyBoatsGroup.group;
		} else if (TextUtils.equals(currentTab, TAB_SEARCH)) {
			return MlsGroup.group;
		} else {
			return null;
		}
	}
	
}
