/*
 * Loads one window of contacts from the contact list service in the background and hands them,
 * sorted by name, to a callback on the UI thread. doInBackground sends the paging values and two
 * fixed flags, parses the reply into contacts and sorts them ignoring case. onPostExecute passes
 * the list on unless the task was cancelled or no callback was given.
 */
package com.pelratec.boatwizard.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.pelratec.boatwizard.domain.Contact;
import com.pelratec.boatwizard.services.MwsJsonParser;
import com.pelratec.boatwizard.services.MwsUrls;
import com.pelratec.boatwizard.services.MwsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FetchUsersContactsTask extends AsyncTask<Void, Void, List<Contact>> {

    /**
     * Receives the sorted list on the UI thread; when parsing throws JSONException it gets the
     * empty list built in doInBackground instead.
     */
    public interface ContactsLoadedCallback {
        void contactsLoadedCallback(List<Contact> contacts);
    }

    /**
     * Paging window sent as firstResult and maxResult; the only constructor always overwrites
     * these defaults.
     */
    private int firstResult = 0;
    private int maxResult = 10000;
    private ContactsLoadedCallback callback;
    private Context context;

    public FetchUsersContactsTask(Context context, ContactsLoadedCallback callback, int firstResult, int maxResult) {
        this.context = context;
        this.callback = callback;
        this.firstResult = firstResult;
        this.maxResult = maxResult;
    }

    @Override
    protected List<Contact> doInBackground(Void... params) {
        Map<String, String> httpParams = new HashMap<>();
        // The counts go out as decimal strings, e.g. firstResult 0 and maxResult 50 become "0" and
        // "50".
        httpParams.put("firstResult", "" + firstResult);
        httpParams.put("maxResult", "" + maxResult);
        httpParams.put("includeSubAccounts", "true");
        httpParams.put("shouldHaveEmail", "true");
        String url = MwsUrls.contactListUrl();
        List<Contact> contacts = new ArrayList<Contact>();
        // A JSONException leaves the empty list in place, so sorting and the callback still run,
        // with no contacts.
        try {
            contacts = MwsJsonParser.parseContacts(MwsUtils.getText(context, url, httpParams));
        }
        catch (JSONException e) {
            // Ignore
        }
        // Sorts in place by display name ignoring case, so "alpha" comes before "Beta".
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact alpha, Contact beta) {
                return Contact.getContactName(alpha).toString().compareToIgnoreCase(Contact.getContactName(beta).toString());
            }
        });
        return contacts;
    }

    @Override
    protected void onPostExecute(List<Contact> contacts) {
        super.onPostExecute(contacts);

        // Put up the result.
        if (!isCancelled() && callback != null) {
            this.callback.contactsLoadedCallback(contacts);
        }
    }

}
