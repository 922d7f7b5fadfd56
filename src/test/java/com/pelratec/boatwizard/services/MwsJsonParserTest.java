/*
 * Feeds short JSON strings to MwsJsonParser's static methods and checks the domain objects it
 * builds. The JSON uses single quotes, which org.json's tokenizer accepts in place of double
 * quotes. The cases pin down several rules: lengths are converted to a requested SystemOfUnits,
 * "number|currency" prices are split, and missing or null fields get defaults. They also pin down
 * which missing fields raise JSONException, where one bad item fails a whole list.
 */
package com.pelratec.boatwizard.services;

import static org.junit.Assert.*;

import com.pelratec.boatwizard.domain.Boat;
import com.pelratec.boatwizard.domain.Contact;
import com.pelratec.boatwizard.domain.Lead;
import com.pelratec.boatwizard.domain.LengthUnits;
import com.pelratec.boatwizard.domain.SystemOfUnits;

import org.json.JSONException;
import org.junit.Test;

import java.util.List;

/** The MWS answers as the jobs read them: what is converted, defaulted, tolerated and required. */
public class MwsJsonParserTest {

    /**
     * A full boat: 10 meters long, a Price of 90000 USD, an ActualPrice of 82000 EUR packed into
     * one string, a second image with no desc, an Office block, and nothing the parser reads as
     * ywIdentifier.
     */
    private static final String BOAT = "{'ID':'7','Year':2001,'Make':'Swan','Model':'48','Length':10,"
            + "'LengthUnits':'meters','Price':90000,'CurrencyCode':'USD','SalesClass':'Used',"
            + "'ActualPrice':'82000|EUR','Images':{'Image':[{'url':'a.png','desc':'Bow'},{'url':'b.png'}]},"
            + "'AdditionalDetails':{'description':['<p>One</p>','<p>Two</p>']},"
            + "'Office':{'Name':'Harbour','Email':'o@x.example','Phone':'1','Address':'A','Company':'C'}}";

    /**
     * parseBoat reads the boat from under a "boat" key, so each case is wrapped this way.
     */
    private static String boat(String json) {
        return "{'boat':" + json + "}";
    }

    @Test
    public void boatDetailsConvertLengthAndSplitTheActualPrice() throws JSONException {
        Boat boat = MwsJsonParser.parseBoat(boat(BOAT), SystemOfUnits.IMPERIAL);

        assertEquals(LengthUnits.FEET, boat.lengthUnits);
        // 10 m ÷ 0.3048 m per foot ≈ 32.81 ft.
        assertEquals(32.81, boat.length, 0.01);
        // "82000|EUR" splits at the bar into the number and its currency, while Price fills
        // convertedPrice.
        assertEquals(82000, boat.actualPrice, 0);
        assertEquals("EUR", boat.actualCurrency);
        assertEquals(90000, boat.convertedPrice, 0);
        // With no value for it, ywIdentifier becomes "N/A".
        assertEquals("N/A", boat.ywIdentifier);
        assertEquals(2, boat.additionalDescriptions.size());
        assertEquals("b.png", boat.imageUrls.get(1));
        // The image without a desc gets "", so index 1 of imageUrls and of imageDescriptions still
        // names the same image.
        assertEquals("the lists stay aligned", "", boat.imageDescriptions.get(1));
        assertEquals("o@x.example", boat.officeEmail);

        // Without a SystemOfUnits the length stays in the unit the server sent.
        Boat unconverted = MwsJsonParser.parseBoat(boat(BOAT));
        assertEquals(LengthUnits.METERS, unconverted.lengthUnits);
        assertEquals(10, unconverted.length, 0);
    }

    @Test
    public void actualPriceWithoutCurrencyOrNumberKeepsWhatItCan() throws JSONException {
        Boat noCurrency = MwsJsonParser.parseBoat(boat("{'Year':1,'SalesClass':'New','ActualPrice':'5000'}"));
        // Without a bar the whole string is the price and the currency is empty.
        assertEquals(5000, noCurrency.actualPrice, 0);
        assertEquals("", noCurrency.actualCurrency);

        Boat noNumber = MwsJsonParser.parseBoat(boat("{'Year':1,'SalesClass':'New','ActualPrice':'ask|EUR'}"));
        // A part that is not a number gives 0 and empties the currency too, so no currency is kept
        // without an amount.
        assertEquals(0, noNumber.actualPrice, 0);
        assertEquals("", noNumber.actualCurrency);
        // Absent Images and AdditionalDetails leave empty lists, not null.
        assertTrue(noNumber.imageUrls.isEmpty());
        assertTrue(noNumber.additionalDescriptions.isEmpty());
    }

    @Test(expected = JSONException.class)
    public void boatDetailsRequireTheSalesClass() throws JSONException {
        // SalesClass has no default, so its absence throws even when Year is present.
        MwsJsonParser.parseBoat(boat("{'Year':2001}"));
    }

    @Test
    public void searchResultsKeepTheServersTotalAndDefaultMissingFields() throws JSONException {
        BoatSearchResults results = MwsJsonParser.parseSearchResults(
                "{'boats':{'count':57,'boat':[{'Year':1990,'Length':30,'LengthUnits':'feet'},{'Year':2000}]}}",
                SystemOfUnits.METRIC);

        // count is the server's total of matches, kept even though this answer holds only two
        // boats.
        assertEquals(57, results.getTotalCount());
        assertEquals(2, results.getBoats().size());
        Boat first = results.getBoats().get(0);
        // 30 ft × 0.3048 = 9.144 m under METRIC.
        assertEquals(9.144, first.length, 0.001);
        assertEquals(LengthUnits.METERS, first.lengthUnits);
        // Without Price or CurrencyCode the converted price defaults to 1.0 in USD.
        assertEquals("USD", first.convertedCurrency);
        assertEquals(1.0, first.convertedPrice, 0);
        // A missing thumbnail stays null, while a missing location becomes "Unknown".
        assertNull(first.thumbnailUrl);
        assertEquals("Unknown", first.location);
        // A boat with no LengthUnits still ends in meters under METRIC.
        assertEquals(LengthUnits.METERS, results.getBoats().get(1).lengthUnits);
    }

    @Test
    public void oneBoatWithoutAYearFailsTheWholeList() {
        // The second boat has no Year, so the call throws and even the valid first boat is not
        // returned.
        assertThrows(JSONException.class, () -> MwsJsonParser.parseSearchResults(
                "{'boats':{'count':2,'boat':[{'Year':1990},{'Make':'X'}]}}", null));
    }

    @Test
    public void countryAndClassCodesKeepTheServersOrder() throws JSONException {
        // Each country is a one-key object mapping a code to a label, and the array order is kept.
        CountryCode[] countries = MwsJsonParser.parseCountryCodes("{'CountryID':[{'US':'United States'},{'CA':'Canada'}]}");
        assertEquals("CA", countries[1].getCode());
        assertEquals("Canada", countries[1].getLabel());
        // null input gives an empty array rather than an exception.
        assertEquals(0, MwsJsonParser.parseCountryCodes(null).length);

        BoatClassCodes codes = MwsJsonParser.parseBoatCodes("{'Power':['Trawler','Cruiser'],'Sail':['Sloop']}");
        assertEquals("Cruiser", codes.powerCodes()[1]);
        assertEquals("Sloop", codes.sailCodes()[0]);
        assertThrows("both lists are required", JSONException.class,
                () -> MwsJsonParser.parseBoatCodes("{'Power':['Trawler']}"));
    }

    @Test
    public void leadListToleratesMissingAndNullFields() throws JSONException {
        // Here lastMessage is a one-element array and messages is a single object, and the parser
        // reads both; the second lead has neither.
        List<Lead> leads = MwsJsonParser.parseLeadList("[{'source':null,'AccountName':'Office',"
                + "'lastMessage':[{'id':5,'receivedDate':1000,'subject':null,'cc':['a@x.example',null,''],"
                + "'productIds':[12,34],'contact':{'firstName':' Ann ','lastName':null,'homeEmail':'ann@x.example'}}],"
                + "'messages':{'id':6}},{'id':2,'messageCount':3}]");

        Lead first = leads.get(0);
        // A missing id becomes -1 and a null source becomes "".
        assertEquals(-1, first.identifier);
        assertEquals("", first.messageSource);
        assertEquals(5, first.lastMessage.identifier);
        // receivedDate is taken as epoch milliseconds.
        assertEquals(1000, first.lastMessage.receivedDate.getTime());
        assertNull("unread", first.lastMessage.readDate);
        assertEquals("", first.lastMessage.subject);
        // Of the three cc entries only the address survives; null and "" are dropped.
        assertEquals(1, first.lastMessage.cc.size());
        // Numeric product ids are kept as strings.
        assertEquals("12", first.lastMessage.productIds.get(0));
        // Names are trimmed, and a null name becomes "".
        assertEquals("Ann", first.lastMessage.contact.firstName);
        assertEquals("", first.lastMessage.contact.lastName);
        // The single messages object counts as one message.
        assertEquals(1, first.messages.size());

        Lead second = leads.get(1);
        assertEquals(2, second.identifier);
        assertEquals(3, second.messageCount);
        // A missing lastMessage is replaced by an empty message, so its fields can be read without
        // a null check.
        assertNotNull("an empty message stands in", second.lastMessage);
        assertTrue(second.messages.isEmpty());
    }

    @Test(expected = JSONException.class)
    public void productIdsMustBeNumbers() throws JSONException {
        // A product id that is not a number throws rather than being skipped.
        MwsJsonParser.parseLeadList("[{'lastMessage':{'productIds':['boat']}}]");
    }

    @Test
    public void threadIsLenientWhileASingleLeadRequiresItsIds() throws JSONException {
        Lead thread = MwsJsonParser.parseLeadMessageThread("{'id':9,'messages':[{'id':1},{'id':2}]}");
        assertEquals(9, thread.identifier);
        assertEquals(2, thread.messages.size());

        // Every id a single lead may need is supplied: the lead's, the message's and its leadId,
        // and the contact's id and accountId.
        Lead lead = MwsJsonParser.parseLead("{'id':9,'messageCount':1,'lastMessage':{'id':1,'leadId':9,"
                + "'contact':{'id':4,'accountId':7,'lastName':'Lee'}}}");
        assertEquals("Lee", lead.lastMessage.contact.lastName);
        assertThrows("the id is required", JSONException.class, () -> MwsJsonParser.parseLead("{'messageCount':1}"));
    }

    @Test
    public void contactsAreTrimmedAndNullNamesEmptied() throws JSONException {
        // Whitespace around names and emails is trimmed, a null name becomes "", and an empty
        // object still yields a contact, with id -1.
        List<Contact> contacts = MwsJsonParser.parseContacts("[{'id':3,'firstName':' Bo ','lastName':null,"
                + "'workEmail':' bo@x.example '},{}]");
        Contact bo = contacts.get(0);
        assertEquals(3, bo.identifier);
        assertEquals("Bo", bo.firstName);
        assertEquals("", bo.lastName);
        assertEquals("bo@x.example", bo.workEmail);
        assertEquals(-1, contacts.get(1).identifier);
    }
}
