package com.pelratec.boatwizard.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.activities.LeadManagerGroup;
import com.pelratec.boatwizard.domain.Contact;
import com.pelratec.boatwizard.domain.Lead;
import com.pelratec.boatwizard.tasks.FetchLeadListTask;
import com.pelratec.boatwizard.utils.ConnectivityUtils;
import com.pelratec.boatwizard.utils.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A specialized list adapter to render leads in the list of
 * mailbox messages.
 *
 */
public class MailboxMessageAdapter extends ArrayAdapter<Lead> {

	private static final String LOG_TAG = "MailBoxListAdapter";
	
	/**
	 * The list of leads to use to populate the mailbox list.
	 */
	public final List<Lead> leads;

	/**
	 * The layout to inflate when rendering a view.
	 */
	private final int layoutId;
	
	/**
	 * The folder this adapter is currently displaying messages for.
	 */
	private int folder = 1;
	
	/**
	 * Formats dates for display.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
	
	/**
	 * Off until setCheckForMore is called; afterwards the fetch callback sets it to whether the
	 * last page returned anything.
	 */
	private boolean checkForMore = false;
	private CharSequence noNameString = "";
	
	private String searchTerms = "";
	private String searchRestrictionType = "0";

	/**
	 * The fetch the loader row started last; another starts only once it has finished.
	 */
	private FetchLeadListTask nextPageTask;
	
	public MailboxMessageAdapter(final Context context, final int row,
			final List<Lead> leads, int folder, String searchTerms, String type) {
		super(context, row, leads);
		this.leads = leads;
		
		this.layoutId = row;
		this.folder = folder;
		this.noNameString  = context.getText(android.R.string.unknownName);
		this.searchTerms = searchTerms;
		this.searchRestrictionType = type;
	}
	
	/**
	 * One extra row is reported past the loaded leads only while checkForMore is set and the count
	 * is a multiple of the page size 20. For example, 40 leads give 41 rows, while 35 leads mean
	 * the last page was short and give 35 rows. An empty list with checkForMore set gives 1 row,
	 * which starts the first load.
	 */
	@Override
	public int getCount(){
		if (leads == null) return 0;
		else return (checkForMore && leads.size() % 20 == 0) ? leads.size() + 1 : leads.size();
	}
	
	public void setCheckForMore(boolean checkForMore){
		this.checkForMore = checkForMore;
	}
	
	public void setSearchRestrictionType(String type){
		this.searchRestrictionType = type;
	}
	
	public void setSearchTerms(String terms){
		this.searchTerms = terms;
	}
	
	/**
	 * Renders the lead in the given convertView.
	 * 
	 * @param position
	 *            the position in the list
	 * @param convertView
	 *            the view to render
	 * @param parent
	 *            the parent on which the view is being rendered
	 * 
	 * @return the given convertView
	 */
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		
		// The extra row past the loaded leads shows a spinner and loads the next page, unless a
		// fetch it started is still loading.
		if (position >= leads.size()){
			Log.d(LOG_TAG, "Need to load more data!");
	        // The spinner view gets no tag, so the tag check below never treats it as a lead row
	        // when it is recycled.
	        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = li.inflate(R.layout.row_inventory_search_results_spinner, parent, false);
	        
	        // Check if data is connected. If so load views from the network.
	        if ((nextPageTask == null || nextPageTask.getStatus() == AsyncTask.Status.FINISHED)
	                && ConnectivityUtils.checkDataEnabled(getContext(), LeadManagerGroup.group)) {
	            nextPageTask = new FetchLeadListTask(getContext(), new FetchLeadListTask.LeadListLoadedCallback(){
						// The fetch uses the current lead count as its offset and 20 as its page
						// size, matching the multiple-of-20 test in getCount.
						@Override
						public void leadsLoadedCallback(List<Lead> leads) {

							// If nothing came back, the user is at the end of the list,
							// so stop checking for more.
							MailboxMessageAdapter.this.checkForMore = leads.size() != 0;
							
							// Append the loaded leads and refresh the list.
				    		MailboxMessageAdapter.this.leads.addAll(leads);
							// Recomputes getCount. A page shorter than 20 leaves the size off a
							// multiple of 20, which drops the spinner row.
							MailboxMessageAdapter.this.notifyDataSetChanged();
							
							// An emptied list gives up the focus that takes the back key to the
							// group. With nothing else focused, the window's root hands it on: to
							// the group's view, which passes it back to the list once rows come.
							if (parent.getRootView().findFocus() == null) {
								parent.getRootView().requestFocus();
							}
						}	
	            }, leads.size(), 20, folder, searchTerms, searchRestrictionType);
	            nextPageTask.execute();
	        }
		}
		else {
			// Re-use the convertView if possible.
			LeadHolder holder;
			// A null tag also marks a recycled spinner row, which must be inflated afresh as a
			// lead row.
			if (convertView == null || convertView.getTag() == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(layoutId, parent, false);
				
				holder = new LeadHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.source = (TextView) convertView.findViewById(R.id.source);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.subject = (TextView) convertView.findViewById(R.id.subject);

				convertView.setTag(holder);
			} else holder = (LeadHolder) convertView.getTag();

			Lead lead = getItem(position);
			
			// Setup the content of the item.
			
			CharSequence contactName = Contact.getContactName(lead.lastMessage.contact);
			
			// Falls back to the platform's unknown-name string when the contact has no usable
			// name.
			if (TextUtils.isEmpty(contactName)) holder.name.setText(noNameString);
			else holder.name.setText(contactName);

			holder.source.setText(lead.messageSource);
			holder.subject.setText(lead.lastMessage.subject);
			
			// lastMessage and its receivedDate are dereferenced without checks, so every lead
			// needs both.
			Date received = lead.lastMessage.receivedDate;
			
			// Only care about milliseconds for most ops.
			long receivedInMilliseconds = received.getTime();
			// Today shows a relative span such as "2 hours ago". If adding one day lands on today,
			// the message is from yesterday. Anything older shows as yyyy/MM/dd.
			if (DateUtils.isToday(receivedInMilliseconds)) holder.date.setText(
					DateUtils.getRelativeTimeSpanString(getContext(), receivedInMilliseconds));
			else if (DateUtils.isToday(receivedInMilliseconds + DateUtils.DAY_IN_MILLIS)) holder.date.setText(
					getContext().getString(R.string.yesterday));
			else holder.date.setText(dateFormatter.format(received));
			
			// Keeps each field at least one text-size (in pixels) wide.
			holder.date.setMinWidth((int)holder.date.getTextSize());
			holder.source.setMinWidth((int)holder.source.getTextSize());
			
			// Light background if read, grey background and bold subject if unread.
			if (lead.lastMessage.readDate != null){ 
				// Both branches set the background and typeface, because a recycled row still
				// carries the previous lead's styling.
				convertView.setBackgroundColor(this.getContext().getResources().getColor(android.R.color.background_light));
				holder.subject.setTypeface(null, Typeface.NORMAL);
			}
			else {
				convertView.setBackgroundColor(this.getContext().getResources().getColor(R.color.lightestgrey));
				holder.subject.setTypeface(null, Typeface.BOLD);
			}
		}
		return convertView;
	}
	
	class LeadHolder {
		TextView name;
		TextView source;
		TextView subject;
		TextView date;
		ImageView status;
	}
}
