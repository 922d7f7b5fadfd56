/*
 * Checks the rules under the screens by calling the app's dialog delegates, translators, provider
 * and adapter directly, without launching an activity. The dialog tests share one
 * InventorySearchParameters and one TextView: onOkClick writes the chosen bounds into the
 * parameters and the label into the view, so each test reads both after a click. Settings stored
 * through PreferencesUtils decide which list a delegate uses, and the delegate is told to reload
 * before a new setting applies. Parcel round trips go through throughParcel, which writes a value
 * and reads it back with its CREATOR.
 */
package com.pelratec.boatwizard;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.pelratec.boatwizard.adapters.MailboxMessageAdapter;
import com.pelratec.boatwizard.dialogs.LengthValueDialogDelegate;
import com.pelratec.boatwizard.dialogs.PriceValueDialogDelegate;
import com.pelratec.boatwizard.dialogs.YearValueDialogDelegate;
import com.pelratec.boatwizard.domain.Boat;
import com.pelratec.boatwizard.domain.Contact;
import com.pelratec.boatwizard.domain.InventorySearchParameters;
import com.pelratec.boatwizard.domain.Lead;
import com.pelratec.boatwizard.domain.LeadMessage;
import com.pelratec.boatwizard.domain.RecentlyViewedBoat;
import com.pelratec.boatwizard.host.HostRunner;
import com.pelratec.boatwizard.providers.RecentsContentProvider;
import com.pelratec.boatwizard.services.BoatClassCodes;
import com.pelratec.boatwizard.translator.BoatClassCodeToFlattenedDialogListsTranslator;
import com.pelratec.boatwizard.translator.MateBoatClassCode;
import com.pelratec.boatwizard.utils.CountryCodeParser;
import com.pelratec.boatwizard.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

/**
 * The rules behind the search criteria, the recently viewed list and the mailbox's paging, and
 * what the screens hand on to each other in parcels.
 */
@RunWith(HostRunner.class)
public class ScreenRulesTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own empty parameters and
     * label view.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final TextView shown = new TextView(app);
    private final InventorySearchParameters params = new InventorySearchParameters();

    @Test
    public void yearRangeSetsTheParametersAndNoLimitClearsThem() {
        YearValueDialogDelegate years = new YearValueDialogDelegate(params, shown);
        // Slider positions 1 and 5 give 1975 and 1980 and the label "1975 - 1980". Mapping 1980
        // back to a minimum position gives 6.
        years.onOkClick(1, 5);
        assertEquals(Integer.valueOf(1975), params.getStartYear());
        assertEquals(Integer.valueOf(1980), params.getEndYear());
        assertEquals("1975 - 1980", shown.getText().toString());
        assertEquals(6, years.getMinProgressByMinValue(1980));

        // Position 0 with the maximum slider at its end means no limit on either side. Both years
        // are cleared to null and the label becomes empty.
        years.onOkClick(0, years.maxProgress());
        assertNull(params.getStartYear());
        assertNull(params.getEndYear());
        assertEquals("", shown.getText().toString());
    }

    @Test
    public void priceStepsFollowTheCurrencySetting() {
        PreferencesUtils prefs = PreferencesUtils.getInstance(app);
        // The currency is stored before the delegate is built, so the first click uses the euro
        // steps. Positions 1 and 2 give 5000 to 15000, shown as €5K - €15K.
        prefs.putString("settings_currency", "EUR");
        PriceValueDialogDelegate prices = new PriceValueDialogDelegate(params, shown);
        prices.onOkClick(1, 2);
        assertEquals(Long.valueOf(5000), params.getStartPrice());
        assertEquals(Long.valueOf(15000), params.getEndPrice());
        assertEquals("€5K - €15K", shown.getText().toString());

        String[][] firstSteps = {{"USD", "$10K"}, {"GBP", "£50K"}, {"SEK", "SEK50K"}, {"RUB", "RUB300K"}};
        // Each pair is a currency code and the label its step 1 must show. The delegate reloads
        // after every change of the setting, and the SEK and RUB labels carry the code itself
        // before the amount.
        for (String[] currency : firstSteps) {
            prefs.putString("settings_currency", currency[0]);
            prices.reloadListForCurrentCurrency();
            assertEquals(currency[1], prices.progressTextOnMinSliderChanged(1, true));
        }
    }

    @Test
    public void lengthsAreShownInTheUnitSettingAndSentInMetres() {
        LengthValueDialogDelegate lengths = new LengthValueDialogDelegate(params, shown);
        // Lengths show in feet here but are stored in metres: 10 × 0.3048 = 3.048 and 15 × 0.3048
        // = 4.572.
        lengths.onOkClick(1, 1);
        assertEquals(3.048, params.getStartLength(), 0.001);
        assertEquals(4.572, params.getEndLength(), 0.001);
        assertEquals("10' - 15'", shown.getText().toString());

        // After switching to Metric and reloading, position 1 is stored as 3 metres unconverted.
        // The maximum slider at its end leaves the end length null and labels it "Any".
        PreferencesUtils.getInstance(app).putString("settings_sys_of_units", "Metric");
        lengths.reloadListForCurrentLengthUnit();
        lengths.onOkClick(1, lengths.maxProgress());
        assertEquals(3.0, params.getStartLength(), 0);
        assertNull(params.getEndLength());
        assertEquals("3m - Any", shown.getText().toString());
    }

    @Test
    public void boatClassesAreListedFlatAndMappedBothWays() {
        BoatClassCodeToFlattenedDialogListsTranslator classes = new BoatClassCodeToFlattenedDialogListsTranslator(app);
        // adapt starts with "Any", "All power" and "All sail", then lists each power class and
        // each sail class prefixed with its category.
        assertEquals(Arrays.asList("Any", "All power", "All sail", "Power: Trawler", "Sail: Sloop"),
                classes.adapt(new BoatClassCodes(new String[] {"Trawler"}, new String[] {"Sloop"})));

        // getMatesBoatCategory splits a display entry back into category and class. An "All ..."
        // entry has a category and a null class, and "Any" has neither.
        MateBoatClassCode sloop = classes.getMatesBoatCategory("Sail: Sloop");
        assertEquals("Sail", sloop.getMatesBoatCategory());
        assertEquals("Sloop", sloop.getMatesBoatClass());
        MateBoatClassCode power = classes.getMatesBoatCategory("All power");
        assertEquals("Power", power.getMatesBoatCategory());
        assertNull(power.getMatesBoatClass());
        assertNull(classes.getMatesBoatCategory("Any").getMatesBoatCategory());

        // getDisplayBoatClassByValue goes the other way. A null class gives the "All ..." entry,
        // and a null category gives an empty string, not "Any".
        assertEquals("Power: Trawler", classes.getDisplayBoatClassByValue("Power", "Trawler"));
        assertEquals("All sail", classes.getDisplayBoatClassByValue("Sail", null));
        assertEquals("", classes.getDisplayBoatClassByValue(null, null));
    }

    @Test
    public void countriesMapBetweenCodeAndLabel() throws Exception {
        // An unknown code and a null label both give null.
        CountryCodeParser countries = CountryCodeParser.getInstance(app);
        assertEquals("CA", countries.findCountryCodeByLabel("Canada"));
        assertEquals("United Kingdom", countries.findLabelByCountryCode("GB"));
        assertNull(countries.findLabelByCountryCode("XX"));
        assertNull(countries.findCountryCodeByLabel(null));
    }

    private static Boat viewed(String id, String make) {
        Boat boat = new Boat();
        boat.identifier = id;
        boat.make = make;
        return boat;
    }

    @Test
    public void recentlyViewedKeepsTheFiveNewestAndMovesAKnownBoatUp() throws Exception {
        // Six boats are added with a short sleep between them, so each is added at a later time.
        // Only five are kept, newest first, so boat 1 is dropped and boat 2 comes last.
        for (int id = 1; id <= 6; id++) {
            RecentsContentProvider.addRecentlyViewedBoat(app, viewed("" + id, "Make " + id));
            Thread.sleep(2);
        }
        RecentlyViewedBoat[] recents = RecentsContentProvider.getRecentlyViewedBoats(app);
        assertEquals(5, recents.length);
        assertEquals("6", recents[0].identifier);
        assertEquals("2", recents[4].identifier);

        // Adding a boat already in the list moves it to the top without adding an entry. Its title
        // still comes from the first time it was added, so "Renamed" is not shown.
        RecentsContentProvider.addRecentlyViewedBoat(app, viewed("3", "Renamed"));
        recents = RecentsContentProvider.getRecentlyViewedBoats(app);
        assertEquals(5, recents.length);
        assertEquals("3", recents[0].identifier);
        assertEquals("Make 3", recents[0].title);
    }

    @Test
    public void mailboxOffersALoadingRowOnlyAfterAFullPage() {
        List<Lead> leads = new ArrayList<Lead>();
        for (int i = 0; i < 20; i++) {
            leads.add(new Lead());
        }
        // The adapter reads the same list the test holds, so removing a lead changes its count at
        // once. A loading row is counted only while checkForMore is set and the list holds a full
        // page: 20 leads count 21, but 19 count 19.
        MailboxMessageAdapter mailbox = new MailboxMessageAdapter(app, R.layout.row_lead_message, leads, 1, "", "0");
        assertEquals(20, mailbox.getCount());
        mailbox.setCheckForMore(true);
        assertEquals(21, mailbox.getCount());
        leads.remove(0);
        assertEquals(19, mailbox.getCount());
    }

    private static <T extends Parcelable> T throughParcel(T value, Parcelable.Creator<T> creator) {
        // writeToParcel leaves the position at the end, so it is reset to 0 before
        // createFromParcel reads. recycle hands the parcel back to its pool after the copy is
        // built.
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void boatsCriteriaAndMessagesComeBackWholeFromAParcel() {
        Boat boat = new Boat();
        boat.name = "Sea Breeze";
        // Bounds never set must come back as null, not as zero.
        assertEquals("Sea Breeze", throughParcel(boat, Boat.CREATOR).name);

        params.setBoatType("mls-boats");
        params.setDisplayBoatClass("Sail: Yawl");
        params.setCurrency(Currency.getInstance("EUR"));
        params.setStartYear(1990);
        InventorySearchParameters criteria = throughParcel(params, InventorySearchParameters.CREATOR);
        assertEquals("mls-boats", criteria.getBoatType());
        assertEquals("Sail: Yawl", criteria.getDisplayBoatClass());
        assertEquals("EUR", criteria.getCurrency().getCurrencyCode());
        assertEquals(Integer.valueOf(1990), criteria.getStartYear());
        assertNull("no bound stays no bound", criteria.getEndYear());
        assertNull(criteria.getStartPrice());
        assertNull(criteria.getEndLength());

        // The nested contact travels inside the message's parcel, so its work e-mail survives the
        // round trip.
        LeadMessage message = new LeadMessage();
        message.messageType = "sent";
        message.contact = new Contact();
        message.contact.workEmail = "buyer@mail.example";
        LeadMessage copy = throughParcel(message, LeadMessage.CREATOR);
        assertEquals("sent", copy.messageType);
        assertEquals("buyer@mail.example", copy.contact.workEmail);
    }
}
