/*
 * Shows the user's contacts in a list, filled once either by FetchUsersContactsTask or from the
 * array saved in the instance state, and opens a compose screen addressed to a tapped contact
 * through LeadManagerGroup.group. While that group exists, an overlay TextView is added to the
 * window manager and shows the first letter of the contact at the top of the list as the user
 * scrolls; a Handler hides it again three seconds after the last scroll event. isReady limits
 * overlay updates to the time between onResume and onPause, and isShowing with prevCharacter keeps
 * the overlay hidden while the letter stays the same.
 */
package com.pelratec.boatwizard.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.adapters.ContactAdapter;
import com.pelratec.boatwizard.domain.Contact;
import com.pelratec.boatwizard.tasks.FetchUsersContactsTask;
import com.pelratec.boatwizard.utils.ConnectivityUtils;
import com.pelratec.boatwizard.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactListActivity extends ListActivity implements AbsListView.OnScrollListener{

	/**
	 * Backing list shared with the ContactAdapter; it is filled in place, so the adapter shows the
	 * new rows after notifyDataSetChanged, and it is cleared in onDestroy.
	 */
	protected final ArrayList<Contact> contacts = new ArrayList<Contact>();
	/**
	 * Fetch in progress, kept so onConfigurationChanged and onDestroy can cancel it; null when
	 * none was started or once it has been cancelled.
	 */
	private AsyncTask<Void, Void, List<Contact>> task;
	/**
	 * Index of the first visible row, updated on every scroll and saved in the instance state so a
	 * restored list can be scrolled back there.
	 */
	private int displayPosition = 0;

	private TextView sectionOverlay;
	private WindowManager windowManager;
	/**
	 * Set by the posted overlay setup and by onResume, cleared in onPause; onScroll touches the
	 * overlay only while it is true.
	 */
	private boolean isReady;
	private boolean isShowing;
	private RemoveWindow removeWindowRunnable = new RemoveWindow();
	Handler handler = new Handler();
	/**
	 * Letter shown last time; 0 before the first scroll, so the first letter always differs from
	 * it.
	 */
	private char prevCharacter = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		ContactAdapter adapter = new ContactAdapter(this, R.layout.row_contact, contacts);
		setListAdapter(adapter);
		
		// A fresh start fetches from the network; a restore reuses the saved contacts and only
		// fetches when none came back.
		if(savedInstanceState == null){
			init_contacts();
		}else{
			Parcelable[] savedContacts = savedInstanceState.getParcelableArray("contacts");
			if(savedContacts != null){
				displayPosition = savedInstanceState.getInt("displayPosition");
				for(Parcelable p : savedContacts){
					// Elements that are not Contact are skipped rather than failing the cast.
					if(p instanceof Contact){
						contacts.add((Contact) p);
					}
				}
				getListView().setSelection(displayPosition);
			}
			if(contacts.isEmpty()){
				init_contacts();
			}
		}
		
		// The overlay and the scroll listener need the group's system services; without a group no
		// letter is shown while scrolling.
		if(LeadManagerGroup.group != null){
			windowManager = (WindowManager) LeadManagerGroup.group.getSystemService(Context.WINDOW_SERVICE);
			getListView().setOnScrollListener(this);
			
			sectionOverlay = (TextView) ((LayoutInflater) LeadManagerGroup.group.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_position, null);
			sectionOverlay.setVisibility(View.INVISIBLE);
			
			// The window addition is posted to the handler, so it runs on a later pass of the main
			// thread's message loop rather than inside onCreate.
			handler.post(new Runnable() {
				@Override
				public void run() {
					isReady = true;
					// Full width and wrapped height, not focusable and not touchable, so the
					// letter floats over the list without taking its touches or focus.
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.TYPE_APPLICATION,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, 
							PixelFormat.TRANSLUCENT);
					windowManager.addView(sectionOverlay, lp);
				}
			});
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isReady = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the letter before the screen goes away, and clearing isReady stops onScroll from
		// showing it again until onResume.
		removeWindow();
		isReady = false;
	}

	private void init_contacts(){
		// Nothing is fetched when checkDataEnabled reports no data connection, so the list stays
		// empty.
		if(ConnectivityUtils.checkDataEnabled(this, LeadManagerGroup.group)){
			final ProgressDialog dialog = ProgressDialog.show(LeadManagerGroup.group, 
					"", getString(R.string.msg_loading));
			
			// When the task calls back with the loaded contacts, the progress dialog is dismissed,
			// ignoring any RuntimeException the dismiss throws, then the contacts are appended and
			// the adapter refreshed. The 0 and 10000 arguments go to the task as they stand.
			task = new FetchUsersContactsTask(ContactListActivity.this, 
					new FetchUsersContactsTask.ContactsLoadedCallback() {
						@Override
						public void contactsLoadedCallback(List<Contact> c) {
							//hide progress
							if(dialog != null){
								try{
									dialog.dismiss();
								} catch (RuntimeException e){
								}
							}
							
							//update UI
							if(contacts != null){
								// Appends rather than replaces, so contacts already in the list
								// stay.
								contacts.addAll(c);
								((ContactAdapter) getListAdapter()).notifyDataSetChanged();
							}
						}
					}, 0, 10000)
					.execute();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Cancelling here drops a fetch still in progress, so its contacts are not added to the
		// list.
		super.onConfigurationChanged(newConfig);
		// If the async contact fetch task has been started...
		if (task != null) {
			// ...and it is not already cancelled...
			if (!task.isCancelled()) {
				// ...then cancel it and...
				task.cancel(true);
			}
			// ...clear the reference
			task = null;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same keys onCreate reads back when restoring.
		outState.putInt("displayPosition", displayPosition);
		outState.putParcelableArray("contacts", contacts.toArray(new Contact[contacts.size()]));
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);
		// The size check ignores taps on positions outside the contact list.
		if(contacts.size() > position){
			Intent intent = IntentUtils.clearTopIntent(this, LeadManagerComposeActivity.class);
			// The compose screen gets the contact's address under the TO extra and is shown inside
			// LeadManagerGroup.
			intent.putExtra("com.pelratec.boatwizard.activities.TO", Contact.getContactAddress(contacts.get(position)));
			LeadManagerGroup.group.showView("LMComposeActivity", intent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(contacts != null){
			contacts.clear();
		}
		
		// If the async contact fetch task has been started...
		if (task != null) {
			// ...and it is not already cancelled...
			if (!task.isCancelled()) {
				// ...then cancel it and...
				task.cancel(true);
			}
			// ...clear the reference
			task = null;
		}
		// The overlay is detached once it was added; onPause has already cleared isReady.
		if(sectionOverlay != null && sectionOverlay.getParent() != null){
			windowManager.removeView(sectionOverlay);
		}
		isReady = false;
	}
	
	@Override
	public void onBackPressed() {
		// Outside the group the normal back behaviour applies; inside it, the group switches to
		// its previous view.
		if (LeadManagerGroup.group == null) {
			super.onBackPressed();
		} else {
			LeadManagerGroup.group.showPreviousView();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Recorded even when the overlay is not ready, so the saved position stays current.
		displayPosition = firstVisibleItem;
		if(isReady){
			
			final String sectionName;
			char firstLetter;
			// With no contacts a blank name is used, so get(firstVisibleItem) is never called on
			// an empty list.
			if(contacts.isEmpty()){
				sectionName = " ";
			}else{
				Contact c = contacts.get(firstVisibleItem);
				sectionName = Contact.getContactName(c).toString();
			}
			
			// An empty name gives a space; otherwise the upper-cased first character is used, e.g.
			// a name starting with "smith" shows "S".
			if(TextUtils.isEmpty(sectionName)){
				firstLetter = ' ';
			}else{
				firstLetter = sectionName.toUpperCase().charAt(0);
			}
			
			//Scrolling could often happen without a change between letters, so skip until a
			// new letter begins to be displayed.
			if(!isShowing && firstLetter != prevCharacter){
				isShowing = true;
				sectionOverlay.setVisibility(View.VISIBLE);
			}
			
			sectionOverlay.setText(Character.valueOf(firstLetter).toString());
			// Each scroll event pushes the hide back: the pending RemoveWindow is dropped and
			// posted again 3000 ms later, so the letter disappears three seconds after the last
			// scroll.
			handler.removeCallbacks(removeWindowRunnable);
			handler.postDelayed(removeWindowRunnable, 3000);
			prevCharacter = firstLetter;
		}
	}

	/**
	 * Runnable posted by onScroll so the overlay is hidden on the main thread after the delay.
	 */
	private final class RemoveWindow implements Runnable{

		@Override
		public void run() {
			removeWindow();
		}
		
	}
	
	/**
	 * Hides only while showing and clears isShowing, so the next change of letter can show the
	 * overlay again.
	 */
	private void removeWindow(){
		if(isShowing){
			isShowing = false;
			sectionOverlay.setVisibility(View.INVISIBLE);
		}
	}
}
