/*
 * Drives the lead manager through the running app as a signed-in user and checks both the screens
 * and the lead data held by Host.mws. Most tests start from folder, which signs in as the broker,
 * switches to the Leads tab and taps one of its buttons. The tabs field keeps that tab bar, so the
 * Steps helpers can find the screen on top of the tab and press back on it. Assertions on stored
 * leads go through messages, which reads a lead's "messages" array. That lets a test see that
 * showing a message set its readDate, or that sending appended a message.
 */
package com.pelratec.boatwizard;

import static com.pelratec.boatwizard.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelratec.boatwizard.activities.ContactListActivity;
import com.pelratec.boatwizard.activities.LeadListActivity;
import com.pelratec.boatwizard.activities.LeadManagerActivity;
import com.pelratec.boatwizard.activities.LeadManagerComposeActivity;
import com.pelratec.boatwizard.activities.LeadMessageThreadActivity;
import com.pelratec.boatwizard.activities.TabBarActivity;
import com.pelratec.boatwizard.host.Host;
import com.pelratec.boatwizard.host.HostRunner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The lead manager home, lead folders, a lead thread, contacts and composing a message. */
@RunWith(HostRunner.class)
public class LeadJobsTest {

    /**
     * Tab bar of the current sign-in, set by folder or by a test's own sign-in. search, pages and
     * letters read it, so they only work after one of those has run.
     */
    private TabBarActivity tabs;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** Signs in as the broker with CRM and opens a folder of the Leads tab. */
    private Activity folder(int button) {
        // Index 2 is the Leads tab. The tapped button opens its screen inside the tab's activity
        // group, and shown returns that screen.
        tabs = signInAsBroker();
        tap(tab(tabs, 2), button);
        return shown(tabs);
    }

    /**
     * Reads the text of one cell of a list row. An id that names a view other than a TextView
     * gives a ClassCastException.
     */
    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A null typeface counts as not bold. Otherwise the BOLD bit of the style decides, so
     * BOLD_ITALIC also counts as bold.
     */
    private static boolean bold(TextView text) {
        return text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    /**
     * Reads the lead from Host.mws anew on each call, so a test sees changes the app made after a
     * screen was opened.
     */
    private static JSONArray messages(long lead) throws Exception {
        return Host.mws.lead(lead).getJSONArray("messages");
    }

    // Lead manager home ------------------------------------------------------------------------

    @Test
    public void withoutCrmTheLeadsTabCallsAndMailsCustomerService() {
        // A user without CRM gets customer service buttons on the Leads tab instead of the
        // folders. Each button must hand the system a dial or sendto intent rather than open a
        // screen.
        tabs = (TabBarActivity) signIn("ben", "chesapeake");
        Activity home = tab(tabs, 2);
        tap(home, R.id.cs_call);
        Intent call = Host.nextIntent();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:18005550199", call.getDataString());

        tap(home, R.id.cs_email);
        Intent mail = Host.nextIntent();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@marine-listings.example", mail.getDataString());
    }

    @Test
    public void withCrmTheLeadsTabOpensTheFoldersContactsAndCompose() {
        tabs = signInAsBroker();
        Activity home = tab(tabs, 2);
        // buttons and headers are parallel arrays: the i-th button must open a LeadListActivity
        // headed by the i-th label. Back must then return to the home before the next tap.
        int[] buttons = {R.id.inbox, R.id.sent, R.id.archived, R.id.trash};
        String[] headers = {"Inbox", "Sent", "Archived", "Trash"};
        for (int i = 0; i < buttons.length; i++) {
            tap(home, buttons[i]);
            assertTrue(shown(tabs) instanceof LeadListActivity);
            assertEquals(headers[i], text(shown(tabs), R.id.header));
            back(tabs);
        }
        tap(home, R.id.contacts);
        assertTrue(shown(tabs) instanceof ContactListActivity);
        back(tabs);
        tap(home, R.id.compose);
        assertTrue(shown(tabs) instanceof LeadManagerComposeActivity);
    }

    // Lead folders -----------------------------------------------------------------------------

    @Test
    public void inboxShowsEachLeadWithItsDateAndUnreadMark() throws Exception {
        Activity inbox = folder(R.id.inbox);
        ListView rows = list(inbox);
        // Example: a folder with more leads than one page shows 20 lead rows plus one loading row,
        // so the adapter counts 21.
        assertEquals("a page of 20 and a loading row", 21, rows.getAdapter().getCount());

        View alice = rows.getChildAt(0);
        long received = messages(4001).getJSONObject(0).getLong("receivedDate");
        assertEquals("Alice Baker", cell(alice, R.id.name));
        assertEquals("YachtWorld", cell(alice, R.id.source));
        assertEquals("Question about the Azimut 55", cell(alice, R.id.subject));
        // Recent dates are compared with DateUtils' own output for the same received time, so the
        // test does not depend on how long ago the fixture's date lies. Three forms appear in this
        // test: a relative span, "Yesterday" on the fourth row, and yyyy/MM/dd in the default
        // locale on the fifth.
        assertEquals(DateUtils.getRelativeTimeSpanString(inbox, received).toString(), cell(alice, R.id.date));
        // A bold subject and the lightestgrey background mark an unread lead. The fourth row,
        // already read, has a plain subject.
        assertTrue(bold(alice.findViewById(R.id.subject)));
        assertEquals(inbox.getResources().getColor(R.color.lightestgrey), ((ColorDrawable) alice.getBackground()).getColor());

        View hannah = rows.getChildAt(3);
        assertEquals("Yesterday", cell(hannah, R.id.date));
        assertFalse(bold(hannah.findViewById(R.id.subject)));

        // The fifth row lies below the first screen. A ListView numbers only the children it has
        // built, so after scrolling, the child index is position 4 less the first visible
        // position.
        rows.setSelection(4);
        Host.idle();
        long older = messages(4005).getJSONObject(0).getLong("receivedDate");
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(older)),
                cell(rows.getChildAt(4 - rows.getFirstVisiblePosition()), R.id.date));
    }

    @Test
    public void loadingRowFetchesTheNextPageOfLeads() {
        Activity inbox = folder(R.id.inbox);
        ListView rows = list(inbox);
        // Reaching the loading row twice in quick succession must fetch the next page only once.
        // The 20 rows of the first page plus a next page of 4 give 24, and because that page is
        // short no loading row follows it.
        scrollToEndAndBackQuickly(rows);
        assertEquals("the last page is short: no loading row", 24, rows.getAdapter().getCount());

        // onLowMemory empties the list and the folder reloads from its first page, which gives 20
        // rows and a loading row again.
        inbox.onLowMemory();
        Host.idle();
        assertEquals("dropped, then the first page again", 21, rows.getAdapter().getCount());
    }

    @Test
    public void searchReloadsTheFolderWithTheMatchingLeads() {
        Activity inbox = folder(R.id.inbox);
        // Each search call reloads the folder with only the matches for its words under one
        // restriction radio button. Here the count is 2 and the name on the second row is checked.
        search("hannah", R.id.radio0);
        assertEquals(2, list(inbox).getAdapter().getCount());
        assertEquals("Hannah Ito", cell(list(inbox).getChildAt(1), R.id.name));

        search("azimut", R.id.radio2);
        assertEquals(3, list(inbox).getAdapter().getCount());

        // The same words under another restriction match nothing. Back from that empty result must
        // still leave the folder and land on the lead manager home.
        search("hannah", R.id.radio1);
        assertEquals("no subject names her", 0, list(inbox).getAdapter().getCount());
        back(tabs);
        assertTrue("back after a search with no match returns home", shown(tabs) instanceof LeadManagerActivity);
    }

    private void search(String words, int restriction) {
        tap(shown(tabs), "Search");
        // alert returns the newest alert that is showing, which here is the search dialog the tap
        // opened.
        AlertDialog dialog = alert();
        ((TextView) dialog.findViewById(R.id.searchText)).setText(words);
        ((RadioButton) dialog.findViewById(restriction)).setChecked(true);
        // Confirming runs the search, and answer idles afterwards so the reloaded list is in place
        // for the caller's count.
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    // Lead thread ------------------------------------------------------------------------------

    /** The HTML of the thread's pages that are built. */
    private String pages() {
        // Only pages the ViewPager has built are its children, and a page whose WebView has not
        // loaded data yet is skipped. The result therefore holds the current page and whichever
        // neighbours the pager keeps.
        ViewPager pager = shown(tabs).findViewById(R.id.message_thread);
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView web = pager.getChildAt(i).findViewById(R.id.webview);
            if (shadowOf(web).getLastLoadDataWithBaseURL() != null) {
                html.append(shadowOf(web).getLastLoadDataWithBaseURL().data);
            }
        }
        return html.toString();
    }

    @Test
    public void threadShowsTheLeadsMessagesAndMarksThemRead() throws Exception {
        folder(R.id.inbox);
        // Tapping row 0 opens the thread at that lead. Its header counts the position from 1
        // against the 20 leads loaded.
        tapRow(tabs, 0);
        Activity thread = shown(tabs);
        assertEquals("1 of 20", text(thread, R.id.header));
        String html = pages();
        assertTrue(html, html.contains("<td>Alice Baker</td>"));
        assertTrue(html, html.contains("<b>Question about the Azimut 55</b>"));
        assertTrue(html, html.contains("Hello,<br/>I saw the Azimut 55 listing"));
        // Showing a message must record a readDate on the lead's stored message, not only change
        // how the row looks.
        assertTrue("shown, so read", messages(4001).getJSONObject(0).has("readDate"));

        ((ViewPager) thread.findViewById(R.id.message_thread)).setCurrentItem(2);
        // Pager item 2 is the third lead, so the header reads "3 of 20". That lead's second stored
        // message gets a readDate once it is shown.
        Host.idle();
        assertEquals("3 of 20", text(thread, R.id.header));
        assertTrue(messages(4004).getJSONObject(1).has("readDate"));
    }

    @Test
    public void moveButtonsMoveTheLeadOutOfEachFolder() throws Exception {
        tabs = signInAsBroker();
        // folder, move button, toast, lead moved, folder it lands in
        Object[][] moves = {
            {R.id.inbox, R.id.button_two, "Moved to Archived", 4001L, 2},
            {R.id.archived, R.id.button_two, "Moved to Inbox", 4001L, 1},
            {R.id.trash, R.id.button_one, "Moved to Inbox", 4028L, 1},
        };
        // Rows run in order and share state: the second row takes back to Inbox the lead the first
        // row archived. Each pass opens its folder from the tab, taps the top row and leaves with
        // two backs, one from the thread and one from the folder, so the next pass starts at the
        // home.
        for (Object[] move : moves) {
            tap(tab(tabs, 2), (Integer) move[0]);
            tapRow(tabs, 0);
            tap(shown(tabs), (Integer) move[1]);
            assertEquals(move[2], toast());
            assertEquals(move[4], Host.mws.lead((Long) move[3]).getInt("folder"));
            back(tabs);
            back(tabs);
        }
    }

    @Test
    public void replyAndComposeOpenTheComposeScreen() throws Exception {
        folder(R.id.inbox);
        tapRow(tabs, 1);
        // button_three replies. It fills in the sender's address, the subject with "Re: ", and the
        // original body below two empty lines with each line prefixed by ">>".
        tap(shown(tabs), R.id.button_three);
        Activity reply = shown(tabs);
        assertEquals("george.hill@work.example", text(reply, R.id.compose_to));
        assertEquals("Re: Is the Cabo 40 Flybridge still available?", text(reply, R.id.compose_subject));
        assertTrue(text(reply, R.id.compose_body).startsWith("\n\n>>Hello,\n>>I saw the Cabo 40 Flybridge"));

        // Sending a reply returns to the thread and appends a "sent" message to the same lead's
        // stored messages, at index 1 after the received one.
        tap(reply, "Send");
        assertEquals("Message sent", toast());
        assertTrue(shown(tabs) instanceof LeadMessageThreadActivity);
        JSONObject sent = messages(4002).getJSONObject(1);
        assertEquals("sent", sent.getString("messageType"));
        assertEquals("george.hill@work.example", sent.getString("to"));

        // button_four composes a new message, whose recipient and subject start empty.
        tap(shown(tabs), R.id.button_four);
        assertEquals("", text(shown(tabs), R.id.compose_to));
        assertEquals("", text(shown(tabs), R.id.compose_subject));
    }

    @Test
    public void mailAndPhoneLinksOpenComposeAndTheDialer() {
        folder(R.id.inbox);
        tapRow(tabs, 0);
        ViewPager pager = shown(tabs).findViewById(R.id.message_thread);
        WebView web = pager.getChildAt(0).findViewById(R.id.webview);

        // shouldOverrideUrlLoading returning true means the WebView keeps its page and the app
        // handles the link itself. A tel link becomes a dial intent with the same number.
        assertTrue("the page stays", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:+13055550100"));
        Intent dial = Host.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+13055550100", dial.getDataString());

        // A mailto link is decoded, with "%40" becoming "@", and lower-cased before it fills the
        // compose recipient. The field is read after Host.idle.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:Sam.Taylor%40Mail.example"));
        Host.idle();
        assertEquals("sam.taylor@mail.example", text(shown(tabs), R.id.compose_to));
    }

    // Contacts ---------------------------------------------------------------------------------

    @Test
    public void contactsAreSortedWithALetterWhileScrollingAndOpenCompose() {
        Activity contacts = folder(R.id.contacts);
        ListView rows = list(contacts);
        // Contacts without an e-mail are left out. The order ignores case: the lower-case name
        // falls between capitalised ones.
        assertEquals("only contacts with an e-mail", 12, rows.getAdapter().getCount());
        String[] names = {"Alice Baker", "george hill", "Hannah Ito", "Marco Rossi"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], cell(rows.getChildAt(i), R.id.contact_name));
        }

        // Scrolling shows a letter overlay, a TextView added as its own window. The newest overlay
        // must read "P" and be visible.
        rows.setSelection(5);
        Host.idle();
        List<TextView> letters = letters();
        TextView letter = letters.get(letters.size() - 1);
        assertEquals("P", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());

        // Leaving the contacts and opening them again must take the first list's overlay away with
        // it, leaving one overlay, the new list's.
        back(tabs);
        tap(shown(tabs), R.id.contacts);
        assertEquals("the letter of the list left went with it", 1, letters().size());

        rows = list(shown(tabs));
        // Tapping a contact opens compose addressed to that contact's e-mail.
        shadowOf(rows).performItemClick(1);
        Host.idle();
        assertEquals("george.hill@work.example", text(shown(tabs), R.id.compose_to));
    }

    /** The letter overlays in the Leads tab's windows. */
    private List<TextView> letters() {
        // The overlays are windows of the Leads tab's activity group, so the window manager comes
        // from that group. Every TextView among its views counts as a letter.
        Activity group = tabs.getLocalActivityManager().getCurrentActivity();
        ShadowWindowManagerImpl windows = Shadow.extract(group.getSystemService(Context.WINDOW_SERVICE));
        List<TextView> letters = new ArrayList<TextView>();
        for (View view : windows.getViews()) {
            if (view instanceof TextView) {
                letters.add((TextView) view);
            }
        }
        return letters;
    }

    // Compose ----------------------------------------------------------------------------------

    @Test
    public void composeChecksTheFormAndSendsToTheSentFolder() throws Exception {
        // The shared step leaves a valid recipient and an empty copy field, so after it only the
        // body is missing.
        Activity form = folder(R.id.compose);
        type(form, R.id.compose_subject, "Spring boat show");
        sendIsRefusedUntilTheFormIsComplete(form);

        type(form, R.id.compose_body, "See you at the dock.");
        // A new message returns to the lead manager home rather than a thread. It then appears
        // first in the Sent folder, with its subject and with the recipient in the name column.
        tap(form, "Send");
        assertEquals("Message sent", toast());
        assertTrue(shown(tabs) instanceof LeadManagerActivity);

        tap(shown(tabs), R.id.sent);
        View newest = list(shown(tabs)).getChildAt(0);
        assertEquals("Spring boat show", cell(newest, R.id.subject));
        assertEquals("buyer@mail.example", cell(newest, R.id.name));
    }

    @Test
    public void leavingComposeAsksOnlyWhenSomethingIsTyped() {
        Activity form = folder(R.id.compose);
        type(form, R.id.compose_subject, "Draft");
        // With text typed, back asks first. After OK the lead manager home is shown.
        leavingAsksFirst(tabs, form);
        assertTrue(shown(tabs) instanceof LeadManagerActivity);

        // An untouched compose form closes on back with no alert.
        tap(shown(tabs), R.id.compose);
        back(tabs);
        assertNull(alert());
        assertTrue(shown(tabs) instanceof LeadManagerActivity);
    }
}
