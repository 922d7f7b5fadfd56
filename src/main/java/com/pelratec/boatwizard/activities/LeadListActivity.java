/*
 * Shows the leads of one mailbox folder, optionally narrowed by search words and a search type,
 * through a MailboxMessageAdapter that shares the `leads` list with this activity. onCreate reads
 * the folder and search settings from the intent. It then refills `leads` from saved state or from
 * leads stored on the intent, and fetches the first batch with FetchLeadListTask only when the
 * list is still empty. onSaveInstanceState writes the list and scroll position both to the bundle
 * and back onto the intent. Row clicks open the message thread inside LeadManagerGroup, and the
 * search dialog clears the list and fetches again.
 */
package com.pelratec.boatwizard.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.adapters.MailboxMessageAdapter;
import com.pelratec.boatwizard.domain.Lead;
import com.pelratec.boatwizard.tasks.FetchLeadListTask;
import com.pelratec.boatwizard.utils.ConnectivityUtils;
import com.pelratec.boatwizard.utils.IntentUtils;
import com.pelratec.boatwizard.utils.TextUtils;
import com.pelratec.boatwizard.widgets.ClearableEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LeadListActivity extends ListActivity {

	protected final ArrayList<Lead> leads = new ArrayList<Lead>();
	public static final String EXTRA_SEARCH_TYPE = "com.pelratec.boatwizard.activities.EXTRA_SEARCH_TYPE";
	public static final String EXTRA_SEARCH_WORDS = "com.pelratec.boatwizard.activities.EXTRA_SEARCH_WORDS";
	public static final String EXTRA_FOLDER = "com.pelratec.boatwizard.activities.EXTRA_FOLDER";
	
	private static final String EXTRA_POS = "com.pelratec.boatwizard.activities.EXTRA_POS";
	protected static final String EXTRA_LEADS = "com.pelratec.boatwizard.activities.EXTRA_LEADS";
	private AsyncTask<Void, Void, List<Lead>> task;
	private int displayPosition = 0;
	
	private String searchWords = "";
	private String searchType = "";
	// 1 = inbox, -1 = sent, 2 = archive, 3 = trash
	private int folder = 1;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mailbox);
		
		// A missing folder extra falls back to 1; a value other than 1, -1, 2 or 3 leaves the
		// header text unchanged.
		folder = getIntent().getExtras().getInt(EXTRA_FOLDER, 1);
		
		if(getIntent().hasExtra(EXTRA_SEARCH_TYPE)) {
			searchType = getIntent().getStringExtra(EXTRA_SEARCH_TYPE);
		}
		// A missing or empty search type becomes "0", the same value the search dialog uses when
		// no radio button matches.
		if(TextUtils.isEmpty(searchType)) {
			searchType = "0";
		}
		
		if(getIntent().hasExtra(EXTRA_SEARCH_WORDS)) {
			searchWords = getIntent().getStringExtra(EXTRA_SEARCH_WORDS);
		}
		if(TextUtils.isEmpty(searchWords)) {
			searchWords = "";
		}
		
		final TextView tv = (TextView)findViewById(R.id.header);
		switch(folder) {
		case 1:
			tv.setText(getString(R.string.title_inbox));
			break;
		case -1:
			tv.setText(getString(R.string.title_sent));
			break;
		case 2:
			tv.setText(getString(R.string.title_archive));
			break;
		case 3:
			tv.setText(getString(R.string.title_trash));
			break;
		}
		
		// The adapter is given the same `leads` list, so every change to the list must be followed
		// by notifyDataSetChanged.
		MailboxMessageAdapter adapter = new MailboxMessageAdapter(this, R.layout.row_lead_message, leads, folder, searchWords, searchType);
		setListAdapter(adapter);
		
		// On a fresh start, leads stored on the intent are reused together with their scroll
		// position; on recreation the bundle from onSaveInstanceState is used instead.
		if(savedInstanceState == null) {
			Parcelable[] pLeads = null;
			if(getIntent() != null) {
				pLeads = getIntent().getParcelableArrayExtra(EXTRA_LEADS);
			}
			
			if(pLeads != null && pLeads.length > 0 && leads.isEmpty()) {
				leads.clear();
				displayPosition = getIntent().getIntExtra(EXTRA_POS, 0);
				leads.addAll(Arrays.asList((Lead[])pLeads));
			}
		} else {
			Parcelable[] savedLeads = savedInstanceState.getParcelableArray("leads");
			if(savedLeads != null) { 
				leads.clear();
				displayPosition = savedInstanceState.getInt("displayPosition");
				// Entries that are not Lead instances are skipped rather than failing the restore.
				for(Parcelable p : savedLeads) {
					if(p instanceof Lead) {
						leads.add((Lead)p);
					}
				}
			}
		}
		
		// The server is only asked when nothing could be restored; otherwise the adapter is
		// refreshed and the list scrolls back to the last opened row.
		if(leads.isEmpty()) {
			init_leads();
		} else {
			adapter.notifyDataSetChanged();
			adapter.setCheckForMore(true);
			getListView().setSelection(displayPosition);
		}
		
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Does nothing when ConnectivityUtils.checkDataEnabled returns false. Otherwise it shows a
	 * progress dialog on the group and starts a fetch with the current folder and search settings,
	 * keeping it in `task` so cancelRunningTasks can stop it.
	 */
	private void init_leads() {
		if(ConnectivityUtils.checkDataEnabled(this, LeadManagerGroup.group)) {
			final ProgressDialog dialog = ProgressDialog.show(LeadManagerGroup.group, "", getString(R.string.msg_loading));
			
			task = new FetchLeadListTask(this, new FetchLeadListTask.LeadListLoadedCallback() {
				@Override
				public void leadsLoadedCallback(List<Lead> c) {
					if(dialog != null) {
						// Any RuntimeException from dismissing the dialog is swallowed so the
						// loaded leads are still added.
						try {
							dialog.dismiss();
						} catch(RuntimeException e) {
						}
					}
					
					if(leads != null) {
                        // Results are appended, so a new search must clear `leads` before calling
                        // init_leads, as the search dialog does.
                        leads.addAll(c);
                        ((MailboxMessageAdapter)getListAdapter()).notifyDataSetChanged();
                        ((MailboxMessageAdapter)getListAdapter()).setCheckForMore(true);
                    }
				}
			}, 0, 20, folder, searchWords, searchType);
			task.execute();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		cancelRunningTasks();
	}
	
	/**
	 * Cancels the fetch only if it is not already cancelled, then drops the reference so a second
	 * call does nothing.
	 */
	private void cancelRunningTasks() {
		if(task != null) {
			if(!task.isCancelled()) {
				task.cancel(true);
			}
			task = null;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("displayPosition", displayPosition);
		outState.putParcelableArray("leads", leads.toArray(new Lead[leads.size()]));
		
		// The same list and search settings are also written onto the intent, which is what the
		// fresh-start branch of onCreate reads back.
		if(getIntent() != null) {
			Intent i = getIntent()
			.putExtra(EXTRA_LEADS, (Parcelable[]) leads.toArray(new Lead[leads.size()]))
			.putExtra(EXTRA_POS, displayPosition)
			.putExtra(EXTRA_SEARCH_TYPE, searchType)
			.putExtra(EXTRA_SEARCH_WORDS, searchWords);
			
			setIntent(i);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Positions at or past the end of `leads` are ignored; with 3 leads, a click at position 3
		// opens nothing.
		if(leads.size() > position) {
			displayPosition = position;
			Intent i = IntentUtils.clearTopIntent(this, LeadMessageThreadActivity.class);
			i.putExtra("com.pelratec.boatwizard.activities.LeadMessageThreadActivity.FOLDER_ID", folder);
			i.putExtra("com.pelratec.boatwizard.activities.LeadMessageThreadActivity.MSG_NUM", position);
			i.putExtra("com.pelratec.boatwizard.activities.LeadMessageThreadActivity.MSG_COUNT", leads.size());
			i.putExtra("com.pelratec.boatwizard.activities.LeadMessageThreadActivity.LEAD", leads.get(position));
			i.putExtra("com.pelratec.boatwizard.activities.LeadMessageThreadActivity.LEADS", (Parcelable[]) leads.toArray(new Lead[0]));
			// The key includes the folder, so the archive gets "LeadMessageThreadActivity2" and
			// the inbox "LeadMessageThreadActivity1".
			LeadManagerGroup.group.showView("LeadMessageThreadActivity" + folder, i);
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		// Dropping the list under memory pressure means the adapter must be told, or it would keep
		// drawing rows that no longer exist.
		if(leads != null) {
			leads.clear();
			((MailboxMessageAdapter)getListAdapter()).notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(leads != null) {
			leads.clear();
		}
		cancelRunningTasks();
	}
	
	@Override
	public void onBackPressed() {
		// Inside the group, back moves to the group's previous view instead of finishing this
		// activity.
		if(LeadManagerGroup.group == null) {
			super.onBackPressed();
		} else {
			LeadManagerGroup.group.showPreviousView();
		}
	}
	
	/**
	 * Its public void signature taking a View matches a layout click handler. The dialog is themed
	 * and shown on the group's context.
	 */
	public void showSearchDialog(View view) {
		final View v = View.inflate(new ContextThemeWrapper(LeadManagerGroup.group, R.style.SearchLeadDialogTheme), R.layout.lead_search_layout, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(LeadManagerGroup.group, R.style.SearchLeadDialogTheme));
		builder.setTitle(R.string.search).setView(v)
		.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				final ClearableEditText editText = (ClearableEditText)v.findViewById(R.id.searchText);
				final RadioGroup radioGroup = (RadioGroup)v.findViewById(R.id.searchGroup);
				// Radio buttons map as radio0 to "1", radio1 to "2", radio2 to "3"; no checked
				// button keeps "0".
				searchType = "0";
				switch(radioGroup.getCheckedRadioButtonId()) {
				case R.id.radio0:
					searchType = "1";
					break;
				case R.id.radio1:
					searchType = "2";
					break;
				case R.id.radio2:
					searchType = "3";
					break;
				}
				// The list is cleared and the adapter is given the new search settings before
				// init_leads, because the fetch callback only appends.
				leads.clear();
				searchWords = editText.getText().toString();
				final MailboxMessageAdapter adapter = ((MailboxMessageAdapter)getListAdapter());
				adapter.setSearchRestrictionType(searchType);
				adapter.setSearchTerms(searchWords);
				
				dialog.dismiss();
				init_leads();
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}
}
