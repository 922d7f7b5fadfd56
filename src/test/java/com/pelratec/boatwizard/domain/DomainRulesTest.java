/*
 * Unit tests of the domain's display and request rules: a Boat's name and price text, FormatUtils'
 * feet-and-inches text, SortCriteria's toggling and the product-id list of a SendListingsTask
 * message. Each test runs under the US locale, set in a @Before and undone in an @After, because
 * the expected strings use US digit grouping and currency symbols.
 */
package com.pelratec.boatwizard.domain;

import static org.junit.Assert.*;

import com.pelratec.boatwizard.tasks.SendListingsTask;
import com.pelratec.boatwizard.utils.FormatUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Locale;

/** How boats, lengths, sorting and sent product ids are shown and sent. */
public class DomainRulesTest {

    private Locale locale;

    @Before
    public void useUsFormats() {
        // Locale.setDefault is JVM-wide, so the earlier default is kept here and put back after
        // each test; otherwise later tests in the same JVM would run under US formats.
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restoreFormats() {
        Locale.setDefault(locale);
    }

    /**
     * Sets the public fields directly, so each case controls exactly the length, unit, year, make
     * and model that getDisplayName reads.
     */
    private static Boat boat(double length, LengthUnits units, int year, String make, String model) {
        Boat boat = new Boat();
        boat.length = length;
        boat.lengthUnits = units;
        boat.year = year;
        boat.make = make;
        boat.model = model;
        return boat;
    }

    @Test
    public void displayNameJoinsOnlyThePartsPresent() {
        // Lengths appear as whole numbers, with ' for feet and m for meters, and a year of 0 or an
        // empty make or model is left out: 42.4 ft with 2015 gives "42' 2015", and 13.11 m with no
        // year gives "13m Lagoon 42".
        assertEquals("42' 2015", boat(42.4, LengthUnits.FEET, 2015, "", "").getDisplayName());
        assertEquals("13m Lagoon 42", boat(13.11, LengthUnits.METERS, 0, "Lagoon", "42").getDisplayName());
        // A 0.5 ft length and a null model both drop out, leaving "1990 Swan".
        assertEquals("1990 Swan", boat(0.5, LengthUnits.FEET, 1990, "Swan", null).getDisplayName());
    }

    @Test
    public void displayPriceShowsActualOrConvertedAndNothingForNoPrice() {
        Boat boat = new Boat();
        boat.actualPrice = 82000;
        boat.actualCurrency = "EUR";
        boat.convertedPrice = 89130.6;
        boat.convertedCurrency = "";
        // true picks the actual price with its own currency's symbol; false picks the converted
        // price, shown in dollars although convertedCurrency is empty, with 89130.6 rounded to
        // 89,131.
        assertEquals("€82,000", boat.getDisplayPrice(true));
        assertEquals("$89,131", boat.getDisplayPrice(false));

        // 1 is the converted price MwsJsonParserTest expects for a boat sent without a price, so
        // such a boat shows no price at all.
        boat.convertedPrice = 1;
        assertEquals("", boat.getDisplayPrice(false));
    }

    @Test
    public void feetAndInchesRoundToTheNearestInch() {
        // 10.5 ft is 10 ft and 0.5 × 12 = 6 in; 10.98 ft leaves 11.76 in, which rounds to 12 and
        // carries into an eleventh foot with no inch part; 10.9 ft leaves 10.8 in, shown as 11.
        assertEquals("10 ft 6 in", FormatUtils.formatAsFeetAndInches(10.5, "ft", "in", " "));
        assertEquals("11 ft", FormatUtils.formatAsFeetAndInches(10.98, "ft", "in", " "));
        assertEquals("10 ft 11 in", FormatUtils.formatAsFeetAndInches(10.9, "ft", "in", " "));
    }

    @Test
    public void sortingFlipsTheSameFieldAndStartsANewOneAscending() {
        SortCriteria sort = new SortCriteria();
        // The first toggle of a field sets it ascending, a second toggle of the same field flips
        // it to descending, and a different field starts again at ascending; sortString is the
        // field and the direction joined by "|".
        sort.toggle(SortField.PRICE);
        assertEquals("price|asc", sort.sortString);
        sort.toggle(SortField.PRICE);
        assertEquals("price|desc", sort.sortString);
        sort.toggle(SortField.LENGTH);
        assertEquals("length|asc", sort.sortString);
        assertEquals(SortDirection.ASC, sort.sortDirection);
    }

    @Test
    public void sentProductIdsAreTheBoatsJoinedByCommas() {
        SendListingsTask.Message message = new SendListingsTask.Message();
        // With no boats set, the ids are an empty string, not null.
        assertEquals("", message.getProductIds());
        Boat first = new Boat();
        first.identifier = "12";
        Boat second = new Boat();
        second.identifier = "34";
        message.boats = Arrays.asList(first, second);
        // Ids are joined in list order by a comma with no spaces.
        assertEquals("12,34", message.getProductIds());
    }
}
