/*
 * Each test signs in as the broker first, then drives the inventory screens inside the tab bar. It
 * reaches them through tab() and shown() and reads results straight from the list adapter's boats.
 * The private helpers build on each other: listings runs a keyword search from the criteria tab,
 * open finds a boat by identifier in the shown results and taps its row, and details chains the
 * two. Lists come in pages of 20, so a count such as "20 of 24" grows as the end of the list is
 * reached.
 */
package com.pelratec.boatwizard;

import static com.pelratec.boatwizard.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelratec.boatwizard.activities.BasicDetailsActivity;
import com.pelratec.boatwizard.activities.BrokerLocationMapActivity;
import com.pelratec.boatwizard.activities.DescriptionActivity;
import com.pelratec.boatwizard.activities.InventoryActivity;
import com.pelratec.boatwizard.activities.InventorySearchActivity;
import com.pelratec.boatwizard.activities.InventorySearchResultsActivity;
import com.pelratec.boatwizard.activities.SendListingsActivity;
import com.pelratec.boatwizard.activities.TabBarActivity;
import com.pelratec.boatwizard.adapters.BasicInventoryAdapter;
import com.pelratec.boatwizard.domain.Boat;
import com.pelratec.boatwizard.host.Host;
import com.pelratec.boatwizard.host.HostRunner;
import com.pelratec.boatwizard.providers.RecentsContentProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The My Boats hub, inventory lists, search criteria and results, boat details, the broker map and
 * sending listings.
 */
@RunWith(HostRunner.class)
public class InventoryJobsTest {

    /**
     * Set by setUp before every test and used by all the helpers below.
     */
    private TabBarActivity tabs;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        tabs = signInAsBroker();
    }

    private static List<Boat> boats(Activity screen) {
        // The adapter's own list, in display order; later sorting or paging changes what it holds.
        return ((BasicInventoryAdapter) list(screen).getAdapter()).boats;
    }

    private void scrollToEnd() {
        ListView list = list(shown(tabs));
        // Selecting the last row, which is the loading row while pages remain, brings in the next
        // page; idle lets it arrive.
        list.setSelection(list.getAdapter().getCount() - 1);
        Host.idle();
    }

    /** Searches the listings for the keywords and returns the results screen. */
    private Activity listings(String keywords) {
        // "" as keywords searches without a keyword filter, as the hub test uses it.
        Activity criteria = tab(tabs, 1);
        type(criteria, R.id.search_keywords, keywords);
        tap(criteria, "Search");
        return shown(tabs);
    }

    /** Opens the details of the boat with that id from the listings found by the keywords. */
    private Activity details(String keywords, String id) {
        listings(keywords);
        return open(id);
    }

    /** Opens the details of the boat with that id from the results shown. */
    private Activity open(String id) {
        // Boats are matched by identifier, so the tests do not depend on the order of the results.
        List<Boat> found = boats(shown(tabs));
        for (int i = 0; i < found.size(); i++) {
            if (found.get(i).identifier.equals(id)) {
                tapRow(tabs, i);
                return shown(tabs);
            }
        }
        throw new AssertionError("boat " + id + " not in the results");
    }

    private static int arrow(Button sortButton) {
        // Index 2 is the right-hand drawable. The resource it was created from tells which arrow
        // is shown.
        return shadowOf(sortButton.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    // My Boats hub -----------------------------------------------------------------------------

    @Test
    public void hubCountsTheBoatsAndListsTheRecentlyViewed() {
        Activity hub = shown(tabs);
        // Each count is shown in brackets after a leading space.
        assertEquals(" (24)", text(hub, R.id.myboatscount));
        assertEquals(" (30)", text(hub, R.id.officeboatscount));
        assertEquals(" (35)", text(hub, R.id.companyboatscount));
        // The stored preferences' text must already hold values such as a boat class and a country
        // name.
        String stored = PreferenceManager.getDefaultSharedPreferences(hub).getAll().toString();
        assertTrue(stored.contains("Center Console"));
        assertTrue(stored.contains("New Zealand"));

        // Copied, because the adapter's list can change as later screens load.
        List<Boat> all = new ArrayList<Boat>(boats(listings("")));
        // Opens rows 0 to 5 in turn. The recent list keeps five, newest first, so row 5 comes
        // first, row 1 comes last and row 0 drops out.
        for (int i = 0; i < 6; i++) {
            tapRow(tabs, i);
            back(tabs);
        }
        ViewGroup recents = tab(tabs, 0).findViewById(R.id.recent_list);
        assertEquals(5, recents.getChildCount());
        assertEquals(all.get(5).getDisplayName(), ((TextView) recents.getChildAt(0).findViewById(R.id.boat_title)).getText());
        assertEquals(all.get(1).getDisplayName(), ((TextView) recents.getChildAt(4).findViewById(R.id.boat_title)).getText());

        tap(recents.getChildAt(0));
        // Make and model are shown after two leading spaces.
        assertEquals("  " + all.get(5).getDisplayName(), text(shown(tabs), R.id.makemodel));
    }

    // Inventory lists --------------------------------------------------------------------------

    @Test
    public void inventoryListsShowTheirTitlesAndPages() {
        tap(shown(tabs), R.id.officeBoats);
        assertEquals("Office Boats", text(shown(tabs), R.id.invDetTitle));
        assertEquals("20 of 30", text(shown(tabs), R.id.inventory_search_results_total));
        back(tabs);
        tap(shown(tabs), R.id.companyBoats);
        assertEquals("Company Boats", text(shown(tabs), R.id.invDetTitle));
        assertEquals("20 of 35", text(shown(tabs), R.id.inventory_search_results_total));
        back(tabs);

        tap(shown(tabs), R.id.myBoats);
        Activity mine = shown(tabs);
        assertEquals("My Boats", text(mine, R.id.invDetTitle));
        assertEquals("20 of 24", text(mine, R.id.inventory_search_results_total));
        // 20 boats plus the loading row give 21 rows until the last page is in; after that there
        // are exactly 24 rows.
        assertEquals("a loading row follows the page", 21, list(mine).getAdapter().getCount());
        scrollToEnd();
        assertEquals("24 of 24", text(mine, R.id.inventory_search_results_total));
        assertEquals(24, list(mine).getAdapter().getCount());
    }

    @Test
    public void myBoatsOfflineShowsTheNetworkErrorBeforeListingsWasOpened() {
        // With background data off, opening My Boats shows the network error in place of the count
        // and also raises an alert.
        Host.setBackgroundData(false);
        tap(shown(tabs), R.id.myBoats);
        assertEquals(tabs.getString(R.string.msg_network_connection_error),
                text(shown(tabs), R.id.inventory_search_results_total));
        assertEquals(tabs.getString(R.string.msg_internet_required), alertMessage());
    }

    @Test
    public void sortingTogglesTheDirectionAndTheArrows() {
        tap(shown(tabs), R.id.myBoats);
        Activity mine = shown(tabs);
        Button price = mine.findViewById(R.id.sort_price);
        Button length = mine.findViewById(R.id.sort_length);

        // The first tap sorts ascending; only the first and the twentieth boats are compared.
        tap(price);
        List<Boat> up = boats(mine);
        assertTrue(up.get(0).convertedPrice <= up.get(19).convertedPrice);
        assertEquals(R.drawable.sortarrows_up, arrow(price));
        assertEquals(R.drawable.sortarrows_unsorted, arrow(length));

        // A second tap on the same column reverses the direction.
        tap(price);
        List<Boat> down = boats(mine);
        assertTrue(down.get(0).convertedPrice >= down.get(19).convertedPrice);
        assertEquals(R.drawable.sortarrows_down, arrow(price));

        // Another column starts ascending and sets the previous column's arrow back to unsorted.
        tap(length);
        List<Boat> byLength = boats(mine);
        // For length, every neighbouring pair is checked, not just the two ends.
        for (int i = 1; i < byLength.size(); i++) {
            assertTrue(byLength.get(i - 1).length <= byLength.get(i).length);
        }
        assertEquals(R.drawable.sortarrows_up, arrow(length));
        assertEquals(R.drawable.sortarrows_unsorted, arrow(price));
        // Sorting reorders the loaded page without loading more.
        assertEquals("20 of 24", text(mine, R.id.inventory_search_results_total));

        back(tabs);
        // Back after a sort goes to the hub, not to the unsorted list.
        assertTrue("back after a sort returns to the hub", shown(tabs) instanceof InventoryActivity);
    }

    @Test
    public void tickedBoatsAreSentTogether() {
        tap(shown(tabs), R.id.myBoats);
        Activity mine = shown(tabs);
        ListView rows = list(mine);
        // Ticking two rows shows the send button with " (2)".
        tap(rows.getChildAt(0).findViewById(R.id.boat_check_box));
        tap(rows.getChildAt(1).findViewById(R.id.boat_check_box));
        Button send = mine.findViewById(R.id.button_send_listings);
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(" (2)", send.getText().toString());

        tap(send);
        Activity form = shown(tabs);
        assertTrue(form instanceof SendListingsActivity);
        List<Boat> sending = boats(form);
        assertEquals(2, sending.size());
        // Boats are sent in the order they were ticked.
        assertEquals(boats(mine).get(0).identifier, sending.get(0).identifier);
        assertEquals(boats(mine).get(1).identifier, sending.get(1).identifier);
        // Sending from a list leaves the subject empty; sending from details fills it.
        assertEquals("", text(form, R.id.compose_subject));
    }

    // Search criteria and results --------------------------------------------------------------

    private static void chooseItem(String label) {
        AlertDialog list = alert();
        for (int i = 0; i < list.getListView().getCount(); i++) {
            // Items are matched by their label text, not their position.
            if (label.equals(list.getListView().getAdapter().getItem(i))) {
                shadowOf(list).clickOnItem(i);
                Host.idle();
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    @Test
    public void searchCriteriaAreChosenShownAndReset() {
        Activity criteria = tab(tabs, 1);
        // The indices give 1985 - 2020, $30K - Any and 10' - 20'. An index of -1 stands for Any at
        // the upper end.
        pickRange(criteria, R.id.inventory_search_year, 11, 45);
        pickRange(criteria, R.id.inventory_search_price, 3, -1);
        pickRange(criteria, R.id.inventory_search_length, 1, 6);
        assertEquals("1985 - 2020", text(criteria, R.id.yearText));
        assertEquals("$30K - Any", text(criteria, R.id.priceText));
        assertEquals("10' - 20'", text(criteria, R.id.lengthText));

        tap(criteria, R.id.inventory_search_boatClass);
        chooseItem("Sail: Yawl");
        assertEquals("Sail: Yawl", text(criteria, R.id.boatClassText));
        tap(criteria, R.id.inventory_search_country);
        chooseItem("United States");
        tap(criteria, R.id.inventory_search_state);
        // The United States offers 52 choices of state.
        assertEquals(52, alert().getListView().getCount());
        chooseItem("Florida");
        assertEquals("Florida", text(criteria, R.id.stateText));

        tap(criteria, R.id.inventory_search_country);
        // Changing the country clears the chosen state, and Canada offers 14 choices.
        chooseItem("Canada");
        assertEquals("Canada", text(criteria, R.id.countryText));
        assertEquals("", text(criteria, R.id.stateText));
        tap(criteria, R.id.inventory_search_state);
        assertEquals(14, alert().getListView().getCount());
        alert().dismiss();

        tap(criteria, "Reset");
        // Year 0 to -1 is Any to Any, which shows as empty text like the other reset fields.
        pickRange(criteria, R.id.inventory_search_year, 0, -1);
        for (int id : new int[] {R.id.yearText, R.id.priceText, R.id.lengthText, R.id.boatClassText,
                R.id.countryText, R.id.stateText}) {
            assertEquals("", text(criteria, id));
        }
        tap(criteria, "Search");
        // With no criteria at all, the first page shows 20 of the 47 listings.
        assertEquals("20 of 47", text(shown(tabs), R.id.inventory_search_results_total));
    }

    @Test
    public void searchFindsTheMatchingListingsPageByPage() {
        Activity criteria = tab(tabs, 1);
        tap(criteria, R.id.inventory_search_boatClass);
        chooseItem("All sail");
        tap(criteria, R.id.inventory_search_country);
        chooseItem("United States");
        // Index 0 to 16 gives Any - 30', and every boat found is at most 30 ft long.
        pickRange(criteria, R.id.inventory_search_length, 0, 16);
        assertEquals("Any - 30'", text(criteria, R.id.lengthText));
        tap(criteria, "Search");
        Activity results = shown(tabs);
        assertEquals("3 of 3", text(results, R.id.inventory_search_results_total));
        for (Boat boat : boats(results)) {
            assertTrue(boat.length <= 30);
        }
        tap(results, R.id.sort_length);

        back(tabs);
        // Back after a sort returns to the criteria, not to the unsorted results.
        assertTrue("back after a sort returns to the criteria", shown(tabs) instanceof InventorySearchActivity);
        tap(shown(tabs), "Reset");
        tap(shown(tabs), "Search");
        results = shown(tabs);
        assertEquals("20 of 47", text(results, R.id.inventory_search_results_total));
        // Even when the list is scrolled to the end and back quickly, the second page arrives
        // once.
        scrollToEndAndBackQuickly(list(results));
        assertEquals("40 of 47", text(results, R.id.inventory_search_results_total));
        // 40 boats with 40 distinct identifiers, so no page was added twice.
        assertEquals("no boat twice", 40, new HashSet<String>(ids(boats(results))).size());
        Boat first = boats(results).get(0);
        tapRow(tabs, 0);
        assertEquals("  " + first.getDisplayName(), text(shown(tabs), R.id.makemodel));
        back(tabs);
        results = shown(tabs);
        assertTrue(results instanceof InventorySearchResultsActivity);

        // After onLowMemory, no rows remain in the list.
        results.onLowMemory();
        Host.idle();
        assertEquals("the dropped rows leave the list", 0, list(results).getChildCount());
    }

    private static List<String> ids(List<Boat> boats) {
        List<String> ids = new ArrayList<String>();
        for (Boat boat : boats) {
            ids.add(boat.identifier);
        }
        return ids;
    }

    // Boat details and broker map --------------------------------------------------------------

    @Test
    public void detailsShowTheFetchedBoatAndRecordIt() {
        Activity boat = details("Azimut", "1043");
        int[] fields = {R.id.basic_year, R.id.basic_length, R.id.basic_price, R.id.twoprices, R.id.basic_location,
                R.id.basic_category, R.id.basic_class, R.id.basic_coop, R.id.basic_listing_type, R.id.broker_name,
                R.id.broker_company, R.id.broker_address, R.id.photonum};
        // twoprices gives the listing price and then a converted dollar price.
        String[] shows = {"2011", "59 ft", "€405,000", "€405,000 / ~$440,217", "Antibes, France",
                "Power", "Aft Cabin", "Co-brokerage available", "Open listing", "Luc Moreau",
                "Riviera Nautique", "9 Chemin des Iles\nCap d'Antibes", "1 of 1"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(shows[i], text(boat, fields[i]));
        }
        // The opened boat heads the recently viewed list.
        assertEquals("1043", RecentsContentProvider.getRecentlyViewedBoats(boat)[0].identifier);
    }

    @Test
    public void detailsOpenTheDescriptionTheDialerAndTheSendForm() {
        Activity boat = details("Azimut", "1001");
        tap(boat, R.id.descrclickable);
        Activity description = shown(tabs);
        assertTrue(description instanceof DescriptionActivity);
        WebView page = description.findViewById(R.id.descr);
        // The description is loaded as HTML data, not from an address.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>Accommodations</h3>"));
        back(tabs);

        // Dialling uses the broker's number as a tel: address.
        tap(boat, R.id.phonecall);
        Intent dial = Host.nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1305555-0101", dial.getDataString());

        // Email fills the "to" field with the broker's address.
        tap(boat, R.id.sendemail);
        assertEquals("miami@harbour-yachts.example", text(shown(tabs), R.id.compose_to));
        // Leaving the form asks first; the positive answer goes back to the details.
        back(tabs);
        answer(AlertDialog.BUTTON_POSITIVE);
        // Send listing from the details builds the subject from length, year, make and model, and
        // leaves "to" empty.
        tap(boat, "Send listing");
        assertEquals("35' 2020 Azimut 55", text(shown(tabs), R.id.compose_subject));
        assertEquals("", text(shown(tabs), R.id.compose_to));
    }

    @Test
    public void unpricedBoatIsCallForPriceAndAMissingBoatShowsAnError() {
        // A boat without a price shows Call for price instead of an amount.
        assertEquals("Call for price", text(details("Cabo", "1006"), R.id.basic_price));

        // Boat 999 is only in the recent list, so opening it fails to load and shows the error
        // alert.
        Boat gone = new Boat();
        gone.identifier = "999";
        RecentsContentProvider.addRecentlyViewedBoat(RuntimeEnvironment.getApplication(), gone);
        ViewGroup recents = tab(tabs, 0).findViewById(R.id.recent_list);
        tap(recents.getChildAt(0));
        assertEquals(tabs.getString(R.string.alert_erro_load_boat_failure_text), alertMessage());
    }

    private String mapText() {
        FragmentActivity map = (FragmentActivity) shown(tabs);
        assertTrue(map instanceof BrokerLocationMapActivity);
        View view = map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The map fragment's text is read from its first child view.
        return ((TextView) ((ViewGroup) view).getChildAt(0)).getText().toString();
    }

    @Test
    public void brokerMapMarksTheGeocodedAddress() {
        tap(details("Azimut", "1001"), R.id.map_button);
        String map = mapText();
        // The marker holds the broker's name, address and coordinates, and the camera is centred
        // on the same point.
        assertTrue(map, map.contains("Marker: Ann Marlow\n100 Harbour Drive, Miami, FL 33131\n(25.7745, -80.1868)"));
        assertTrue(map, map.contains("Camera: (25.7745, -80.1868) zoom 15.0"));

        // Two backs return to the results, so another boat's map opens fresh.
        back(tabs);
        back(tabs);
        tap(open("1036"), R.id.map_button);
        map = mapText();
        assertTrue(map, map.contains("Marker: Ben Tolliver\n7 Dock Street, Annapolis, MD 21401"));
        // Nothing from the earlier map, neither the marker nor the coordinates, may be left over.
        assertFalse(map, map.contains("Ann Marlow"));
        assertFalse(map, map.contains("25.7745"));
    }

    @Test
    public void brokerMapLeavesAnUnknownAddressUnmarked() {
        tap(details("Azimut", "1043"), R.id.map_button);
        // An address that does not geocode leaves the map without a marker.
        assertFalse(mapText().contains("Marker"));
    }

    // Send listings ----------------------------------------------------------------------------

    @Test
    public void sendListingChecksTheFormAndSends() throws Exception {
        Activity boat = details("Azimut", "1001");
        tap(boat, "Send listing");
        Activity form = shown(tabs);
        // Checks that send is refused while the form is incomplete, before the body is typed.
        sendIsRefusedUntilTheFormIsComplete(form);

        type(form, R.id.compose_body, "Have a look");
        tap(form, "Send");
        // A successful send shows a toast and returns to the boat's details.
        assertEquals("Message sent", toast());
        assertSame(boat, shown(tabs));
        // The message recorded for lead 9001 holds the address, the subject and boat 1001's id.
        JSONObject sent = Host.mws.lead(9001).getJSONArray("messages").getJSONObject(0);
        assertEquals("buyer@mail.example", sent.getString("to"));
        assertEquals("35' 2020 Azimut 55", sent.getString("subject"));
        assertEquals(1001, sent.getJSONArray("productIds").getLong(0));
    }

    @Test
    public void failedSendToastsAndLeavingAsksFirst() {
        tap(details("Azimut", "1001"), "Send listing");
        Activity form = shown(tabs);
        // This address passes the form's check, so the failure comes at sending; the form stays
        // open.
        type(form, R.id.compose_to, "buyer@mail.c");
        type(form, R.id.compose_body, "Have a look");
        tap(form, "Send");
        assertEquals("Message failed to send", toast());
        assertSame(form, shown(tabs));

        // Leaving the failed form asks first and then returns to the details.
        leavingAsksFirst(tabs, form);
        assertTrue(shown(tabs) instanceof BasicDetailsActivity);
    }
}
