/*
 * Lists Contact entries as rows showing a name and an address, caching the two text views in a
 * ContactHolder stored as the row's tag. getCount adds one loading row when fewer contacts are
 * held than totalCount. When data is enabled, binding that row fetches contacts through
 * FetchUsersContactsTask and appends them to the shared list before telling the list to redraw.
 */
package com.pelratec.boatwizard.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelratec.boatwizard.R;
import com.pelratec.boatwizard.activities.LeadManagerGroup;
import com.pelratec.boatwizard.domain.Contact;
import com.pelratec.boatwizard.tasks.FetchUsersContactsTask;
import com.pelratec.boatwizard.utils.ConnectivityUtils;

import java.util.List;

public class ContactAdapter extends ArrayAdapter<Contact> {

    private static final String LOG_TAG = "ContactAdapter";

    private int totalCount = 0;
    public final List<Contact> contacts;
    private final int layoutId;

    public ContactAdapter(Context context, int layoutId, List<Contact> contacts) {
        super(context, layoutId, contacts);
        this.contacts = contacts;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        if (contacts == null) {
            return 0;
        } else {
            // Example: 10 contacts with a totalCount of 25 gives 11 rows, the last being the
            // loading row.
            if (contacts.size() < totalCount) {
                return contacts.size() + 1;
            } else {
                return contacts.size();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;

        if (position >= contacts.size()) {

            Log.d(LOG_TAG, "Need to load more data!");
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_inventory_search_results_spinner, parent, false);
            // Each binding of the loading row while data is enabled starts its own fetch, passing
            // 0 and 10000.
            if (ConnectivityUtils.checkDataEnabled(getContext(), LeadManagerGroup.group)) {
                new FetchUsersContactsTask(getContext(), new FetchUsersContactsTask.ContactsLoadedCallback() {
                    @Override
                    public void contactsLoadedCallback(List<Contact> contacts) {
                        // The callback adds to the same list the adapter was built on, so
                        // notifyDataSetChanged makes the new rows visible through getCount and
                        // getItem.
                        ContactAdapter.this.contacts.addAll(contacts);
                        ContactAdapter.this.notifyDataSetChanged();
                    }
                }, 0, 10000 ).execute();
            }

        } else {

            ContactHolder holder;
            // Only tagged rows are reused; the loading row carries no tag, so a recycled one is
            // replaced by a freshly inflated contact row.
            if ((row != null) && (row.getTag() != null)) {
                holder = (ContactHolder) row.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(layoutId, parent, false);

                holder = new ContactHolder();
                holder.address = (TextView) row.findViewById(R.id.contact_address);
                holder.fullname = (TextView) row.findViewById(R.id.contact_name);
            }

            Contact contact = getItem(position);
            holder.address.setText(Contact.getContactAddress(contact));
            holder.fullname.setText(Contact.getContactName(contact));

            row.setTag(holder);
        }

        return row;
    }

    class ContactHolder {

        TextView address;
        TextView fullname;

    }

}
