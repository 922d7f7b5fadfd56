/*
 * Opening screen of the lead manager, shown inside LeadManagerGroup. When no account id is stored,
 * it shows a layout whose two buttons dial or email customer service. Otherwise each button builds
 * a clear-top intent and hands it to LeadManagerGroup.group.showView under its own key. The four
 * folder buttons all open LeadListActivity and differ only in the EXTRA_FOLDER value and key
 * prefix.
 */
package com.pelratec.boatwizard.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.utils.IntentUtils;
import com.pelratec.boatwizard.utils.PreferencesUtils;

public class LeadManagerActivity extends Activity {

	private static final String LOG_TAG = "LeadManagerActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An absent "accountId" reads as 0, so both a missing and a zero value lead to the support
		// layout.
		if(PreferencesUtils.getInstance(this).getInt("accountId", 0) == 0) {
			setContentView(R.layout.activity_lead_manager_no_crm);
			((Button)findViewById(R.id.cs_call)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String num = getString(R.string.cs_phone_no_ext);
					// Opens the dialer prefilled with the support number through the group's
					// context; a RuntimeException such as a missing dialer app is swallowed so the
					// click does nothing.
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			 		callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
			 		callIntent.setData(Uri.parse("tel:" + num));
			        try {
						LeadManagerGroup.group.startActivity(callIntent);
			        } catch (RuntimeException e) {
			        }
				}
			});
			((Button)findViewById(R.id.cs_email)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String email = getString(R.string.cs_email);
					// Opens a mail app addressed to the support address with the leads label as
					// subject; failures to start it are swallowed the same way.
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
					emailIntent.setData(Uri.parse("mailto:" + email));
					emailIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email} );
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.label_leads));
					try {
						LeadManagerGroup.group.startActivity(emailIntent);
			        } catch (RuntimeException e) {
			        }
				}
			});
		} else {
			setContentView(R.layout.activity_lead_manager);
			
			findViewById(R.id.contacts).setOnClickListener(new View.OnClickListener() {
		 		@Override
		 		public void onClick(View v) {
		 			// The key here is "ContactsListActivity", while the compose button uses the
		 			// class's simple name.
		 			Intent i = IntentUtils.clearTopIntent(LeadManagerActivity.this, ContactListActivity.class);
			 		LeadManagerGroup.group.showView("ContactsListActivity", i);
		 		}
		 	});
		 	
		 	findViewById(R.id.compose).setOnClickListener(new View.OnClickListener() {
		 		@Override
		 		public void onClick(View v) {
		 			Intent i = IntentUtils.clearTopIntent(LeadManagerActivity.this, LeadManagerComposeActivity.class);
		 			LeadManagerGroup.group.showView(LeadManagerComposeActivity.class.getSimpleName(), i);
		 		}
		 	});
		 	
		 	findViewById(R.id.inbox).setOnClickListener(new View.OnClickListener() {
		 		@Override
		 		public void onClick(View v) {
		 			// Inbox uses folder 1, trash 3, sent -1 and archive 2, each with its own key
		 			// such as "InboxLeadListActivity", so each folder has a separate entry in the
		 			// group.
		 			Intent i = IntentUtils.clearTopIntent(LeadManagerActivity.this, LeadListActivity.class);
		 			i.putExtra(LeadListActivity.EXTRA_FOLDER, 1);
		 			LeadManagerGroup.group.showView("Inbox" + LeadListActivity.class.getSimpleName(), i);
		 		}
		 	});
		 	
		 	findViewById(R.id.trash).setOnClickListener(new View.OnClickListener() {
		 		@Override
		 		public void onClick(View v) {
		 			Intent i = IntentUtils.clearTopIntent(LeadManagerActivity.this, LeadListActivity.class);
		 			i.putExtra(LeadListActivity.EXTRA_FOLDER, 3);
		 			LeadManagerGroup.group.showView("Trash" + LeadListActivity.class.getSimpleName(), i);
		 		}
		 	});
		 	
		 	findViewById(R.id.sent).setOnClickListener(new View.OnClickListener() {
		 		@Override
		 		public void onClick(View v) {
		 			Intent i = IntentUtils.clearTopIntent(LeadManagerActivity.this, LeadListActivity.class);
		 			i.putExtra(LeadListActivity.EXTRA_FOLDER, -1);
		 			LeadManagerGroup.group.showView("Sent" + LeadListActivity.class.getSimpleName(), i);
		 		}
		 	});
		 	
		 	findViewById(R.id.archived).setOnClickListener(new View.OnClickListener() {
		 		@Override
		 		public void onClick(View v) {
		 			Intent i = IntentUtils.clearTopIntent(LeadManagerActivity.this, LeadListActivity.class);
		 			i.putExtra(LeadListActivity.EXTRA_FOLDER, 2);
		 			LeadManagerGroup.group.showView("Archived" + LeadListActivity.class.getSimpleName(), i);
		 		}
		 	});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu holds nothing.
		return true;
	}
	
	@Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(LOG_TAG, "onLowMemory");
    }
}
