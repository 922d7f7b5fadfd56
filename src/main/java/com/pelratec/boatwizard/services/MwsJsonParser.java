/*
 * Turns MWS JSON response bodies into domain objects: boat details and search pages, country
 * codes, boat class codes, leads, lead messages and contacts. Every method is static and keeps no
 * state, building new objects from a JSONObject or JSONArray parsed from the input. Boat details
 * and search results share _extractCommonBoatValues, which also converts length when a
 * SystemOfUnits is given; parseBoat then adds detail-only fields on top. Lead lists and threads go
 * through parseLeadMessageList and _initLeadMessage, which accept a single object or an array and
 * clear literal "null" text from several fields. parseLead and parseLeadMessage instead read a
 * stricter shape with required ids.
 */
package com.pelratec.boatwizard.services;

import com.pelratec.boatwizard.domain.Boat;
import com.pelratec.boatwizard.domain.Contact;
import com.pelratec.boatwizard.domain.Lead;
import com.pelratec.boatwizard.domain.LeadMessage;
import com.pelratec.boatwizard.domain.LengthUnits;
import com.pelratec.boatwizard.domain.SystemOfUnits;
import com.pelratec.boatwizard.utils.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides a place to stuff all of our MWS-related
 * JSON parsing goodness.
 * 
 */
public class MwsJsonParser {
    
    /**
     * Pulls results from JSON extracted from the given string.
     * 
     * @param jsonString String containing a JSON object.
     * 
     * @return Populated Boat object.
     * 
     * @throws JSONException If JSON parsing fails for whatever reason.
     */
	public static Boat parseBoat(String jsonString) throws JSONException {
	    // Passing no unit system means lengths keep whatever units the response reports.
	    return parseBoat(jsonString, null);
	}
	
    /**
     * Pulls results from JSON extracted from the given string.
     * 
     * @param jsonString String containing a JSON object.
     * @param units If non-null, length measurements
     * 		will be converted to the appropriate system
     * 		of units.
     * 
     * @return Populated Boat object.
     * 
     * @throws JSONException If JSON parsing fails for whatever reason.
     */    
    public static Boat parseBoat(String jsonString,
            SystemOfUnits units) throws JSONException {
        JSONObject container = new JSONObject(jsonString);
        // getJSONObject throws JSONException when the "boat" key is absent, so a body without it
        // fails instead of yielding an empty Boat.
        JSONObject rawBoat = container.getJSONObject("boat");
        
        // pull out attributes shared with search results.
        Boat boat = _extractCommonBoatValues(rawBoat, units);
        
        // boat-specific values and objects
        boat.category = rawBoat.optString("BoatCategory");
        boat.boatClass = rawBoat.optString("BoatClass");
        boat.name = rawBoat.optString("BoatName");
        boat.isCentralListing = rawBoat.optBoolean("CentralIndicator");
        boat.isAvailableForCoBrokerage = rawBoat.optBoolean("CoopIndicator");
        boat.description = rawBoat.optString("Description");
        boat.fuel = rawBoat.optString("Fuel");
        boat.hullMaterial = rawBoat.optString("HullMaterial");
        // SalesClass is the only required boat-specific field: getString throws when it is
        // missing, while the opt calls around it fall back to empty strings or false.
        boat.salesClass = rawBoat.getString("SalesClass");
        // A missing YWID shows as the text N/A rather than an empty string.
        boat.ywIdentifier = rawBoat.optString("YWID", "N/A");
        
        if(rawBoat.has("ActualPrice")) {
        	String priceStringPipe = rawBoat.optString("ActualPrice");
        	// ActualPrice carries an amount and an optional currency joined by a pipe, e.g.
        	// "125000|EUR" splits into 125000.0 and EUR. The pipe is escaped because split takes a
        	// regex, in which a bare pipe matches the empty string.
        	String priceStringPipeArray[] = priceStringPipe.split("\\|");
        	try {
        		// A non-numeric amount is caught and ignored, leaving actualPrice and
        		// actualCurrency untouched by this method. Currency is read only after the amount
        		// parses, so "abc|EUR" sets neither.
        		boat.actualPrice = Double.parseDouble(priceStringPipeArray[0]);
				
				if(priceStringPipeArray.length > 1)
					boat.actualCurrency = priceStringPipeArray[1];
				
			} catch (NumberFormatException e) {}

        }
        
        // The list is created even when AdditionalDetails is absent, so callers get an empty list
        // rather than null. Once the key exists, both the details object and its description array
        // are required.
        boat.additionalDescriptions = new ArrayList<>();
        if(rawBoat.has("AdditionalDetails")) {
        	JSONObject addDetails = rawBoat.getJSONObject("AdditionalDetails");
        	JSONArray descriptions = addDetails.getJSONArray("description");
        	if (descriptions != null) {
                for (int i = 0; i < descriptions.length(); i++) {
                    boat.additionalDescriptions.add(descriptions.optString(i));
                }
            }
        }
        
        // images
        boat.imageUrls = new ArrayList<>();
        // The URL and description lists are filled in step, so index i of imageUrls matches index
        // i of imageDescriptions. A missing url or desc becomes an empty string, which keeps the
        // pairing intact.
        boat.imageDescriptions = new ArrayList<>();
        if (rawBoat.has("Images")) {
            JSONArray images = rawBoat.getJSONObject("Images").getJSONArray("Image");
            if (images != null) {
                for (int i = 0; i < images.length(); i++) {
                    // getJSONObject throws if any Image entry is not an object, which aborts the
                    // whole boat parse.
                    JSONObject image = images.getJSONObject(i);
                    boat.imageUrls.add(image.optString("url"));
                    boat.imageDescriptions.add(image.optString("desc"));
                }
            }
        }
        
        // Office and seller fields stay unset when their objects are absent; when an object is
        // present, each missing sub-field becomes an empty string.
        if(rawBoat.has("Office")) {
        	JSONObject jsonOffice = rawBoat.getJSONObject("Office");
        	boat.officeAddress = jsonOffice.optString("Address");
        	boat.officeCompany = jsonOffice.optString("Company");
        	boat.officeEmail = jsonOffice.optString("Email");
        	boat.officeName = jsonOffice.optString("Name");
        	boat.officePhone = jsonOffice.optString("Phone");
        }
        
        if(rawBoat.has("Seller")) {
        	JSONObject jsonSeller = rawBoat.getJSONObject("Seller");
        	boat.sellerAddress = jsonSeller.optString("Address");
        	boat.sellerEmail = jsonSeller.optString("Email");
        	boat.sellerName = jsonSeller.optString("Name");
        	boat.sellerPhone = jsonSeller.optString("Phone");
        }
        return boat;
    }
    
    /**
     * Each entry gets only the shared fields, so detail-only fields such as description, images,
     * office and seller are not filled here.
     */
    public static BoatSearchResults parseSearchResults(String jsonString,
            SystemOfUnits units) throws JSONException {
        
        // pull out the boats tag.
        JSONObject container = new JSONObject(jsonString);
        JSONObject boatsEl = container.getJSONObject("boats");
        
        // parse out stuff under "boats"
        int count = boatsEl.getInt("count");
        // The boat entry must be an array: a body where it is missing or a single object throws
        // JSONException.
        JSONArray details = boatsEl.getJSONArray("boat");
        
        // parse out all listed boats.
        List<Boat> boats = new ArrayList<Boat>();
        for(int x = 0; x < details.length(); x++) {
            JSONObject jsonBoat = details.getJSONObject(x);
            // units is passed down so every search result gets the same length conversion as boat
            // details.
            Boat boat = _extractCommonBoatValues(jsonBoat, units);
            boats.add(boat);
        }
        
        // Create and return search results object.
        return new BoatSearchResults(count, boats);
    }

    /**
     * Pulls out property values shared between boat details
     * and search results.
     * @param jsonObj
     * @throws JSONException
     */
    protected static Boat _extractCommonBoatValues(JSONObject jsonObj) throws JSONException {
        // Passing no unit system skips the length conversion.
        return _extractCommonBoatValues(jsonObj, null);
    }
    
    /**
     * Pulls out property values shared between boat details
     * and search results.
     * @param jsonObj
     * @param units If passed in, certain properties like length
     * 		will be converted to the given unit system.
     * @throws JSONException
     */
    protected static Boat _extractCommonBoatValues(JSONObject jsonObj, SystemOfUnits units)
    		throws JSONException {
    	
        Boat boat = new Boat();
        
        boat.identifier = jsonObj.optString("ID");
        // A missing Length gives 0.0, and a missing LengthUnits is looked up as the label
        // "meters".
        boat.length = jsonObj.optDouble("Length", 0.0);
        boat.lengthUnits = LengthUnits.forLabel(jsonObj.optString("LengthUnits", "meters"));
        boat.make = jsonObj.optString("Make", "");
        boat.model = jsonObj.optString("Model", "");
        // Year is required: getInt throws when it is missing or not numeric. That fails this boat
        // and, in search results, the whole page.
        boat.year = jsonObj.getInt("Year");
        // A missing Price defaults to 1.0, and a missing currency to USD.
        boat.convertedPrice = jsonObj.optDouble("Price", 1.0);
        boat.convertedCurrency = jsonObj.optString("CurrencyCode", "USD");
        boat.location = jsonObj.optString("Location", "Unknown");
        // Thumbnail defaults to null rather than an empty string, so absence can be tested
        // directly.
        boat.thumbnailUrl = jsonObj.optString("Thumbnail", null);
        
        // if we've been passed a system of units, convert length if needed.
        if(units != null && boat.lengthUnits != null) {
            if(units.lengthUnits != boat.lengthUnits) {
                boat.length = (boat.length * boat.lengthUnits.conversionFactorTo(units.lengthUnits));
                boat.lengthUnits = units.lengthUnits;
            }
        }
        return boat;
    }
    
    public static CountryCode[] parseCountryCodes(String jsonString)
    		throws JSONException {
    	    	   	
    	CountryCode[] countryCodeArray;
    	// A null body yields an empty array instead of throwing.
    	if (jsonString == null) {
            countryCodeArray = new CountryCode[0];
        } else {
    	
    		// Each CountryID element is an object whose first key is taken as the code and its
    		// value as the name, e.g. {"US":"United States"} gives CountryCode("US", "United
    		// States").
    		JSONArray jsonObjectArray = new JSONObject(jsonString).getJSONArray("CountryID");
    		countryCodeArray = new CountryCode[jsonObjectArray.length()];
        	CountryCode countryCode;
        	JSONObject countryJsonObject;   	String name;
        	String code;
        	for (int x = 0; x < jsonObjectArray.length(); x++) {
        		countryJsonObject 	=	jsonObjectArray.getJSONObject(x);
        		// Only the first key name returned by names() is read, so any extra keys in an
        		// entry are ignored.
        		code 				= 	countryJsonObject.names().getString(0);
        		name 				= 	countryJsonObject.getString(code);
        		countryCode = new CountryCode(code, name);		// prepare model
        		countryCodeArray[x] = countryCode;				// store
        	}
    	}  	
    	return countryCodeArray;    	
    }
    
    public static BoatClassCodes parseBoatCodes(String jsonString)
    		throws JSONException {
    	 
    	JSONObject 	json 			= 	new JSONObject(jsonString);
		// Both the Power and Sail arrays are required; if either is missing, getJSONArray throws
		// JSONException.
		JSONArray 	powerList 		= 	json.getJSONArray("Power");
		String[] 	powerCodeArray 	= 	new String[powerList.length()];
		for (int x = 0; x < powerList.length(); x++) {
			powerCodeArray[x]		=	powerList.getString(x);
		}
		JSONArray sailList 			= 	json.getJSONArray("Sail");
		String[] sailCodeArray 		= 	new String[sailList.length()];
		for (int x = 0; x < sailList.length(); x++) {
			sailCodeArray[x]		=	sailList.getString(x);
		}

		BoatClassCodes boatClassCodes = new BoatClassCodes(powerCodeArray, sailCodeArray);
		return boatClassCodes;
	}
    
    /**
     * Parses the JSON body of a response for a single Lead object
     * and creates and returns a Lead object representing it.
     * 
     * See Also: parseLead( JSONObject )
     * 
     * @param jsonString The response body.  The body is an JSON
     * 		object.
     * 
     * @throws JSONException
     */
    public static Lead parseLead(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        return parseLead(json);
    }
    
    /**
     * Parses a Lead object from the given JSONObject
     * and creates and returns a Lead object representing it.
     * 
     * See Also: parseLead( String )
     * 
     * @param jsonObj
     * @return The parsed Lead.
     * @throws JSONException
     */
    public static Lead parseLead(JSONObject jsonObj) throws JSONException {
        Lead lead = new Lead();
        // id and messageCount are required here, unlike parseLeadList, which tolerates their
        // absence. lastMessage is parsed only when present and is otherwise left unset.
        lead.identifier = jsonObj.getLong("id");
        lead.messageCount = jsonObj.getInt("messageCount");
        lead.messageSource = jsonObj.optString("source");
        if(jsonObj.has("lastMessage")) {
            JSONObject msgJson = jsonObj.getJSONObject("lastMessage");
            // This uses the strict parseLeadMessage, so the nested message must carry id and
            // leadId.
            lead.lastMessage = parseLeadMessage(msgJson);
        }
        return lead;
    }
    
    /**
     * Parses the JSON body of a response from which to pull out a 
     * LeadMessage object.
     * 
     * See Also: parseLeadMessage( JSONObject)
     * 
     * @param jsonString The response body.  The body is an JSON
     * 		object.
     * 
     * @throws JSONException
     */
    public static LeadMessage parseLeadMessage(String jsonString)
            throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        return parseLeadMessage(json);
    }
    
    /**
     * Parses a LeadMessage from the given JSONObject and
     * returns a LeadMessage object representing it.
     * 
     * See Also: parseLeadMessage( String )
     * 
     * @param jsonObj
     * @return The parsed LeadMessage.
     * @throws JSONException
     */
    public static LeadMessage parseLeadMessage(JSONObject jsonObj)
            throws JSONException {
        LeadMessage msg = new LeadMessage();
        // id and leadId are required. Missing dates become the epoch (0 ms) rather than staying
        // unset as in _initLeadMessage.
        msg.identifier = jsonObj.getLong("id");
        msg.leadId = jsonObj.getLong("leadId");
        msg.sendDate = new Date(jsonObj.optLong("sendDate", 0));
        msg.receivedDate = new Date(jsonObj.optLong("receivedDate", 0));
        msg.readDate = new Date(jsonObj.optLong("readDate", 0));
        msg.subject = jsonObj.optString("subject");
        msg.textBody = jsonObj.optString("textBody");
        if (jsonObj.has("contact")) {
            JSONObject jsonContact = jsonObj.getJSONObject("contact");
            // This contact requires id and accountId and keeps strings exactly as sent, without
            // the trimming and "null" clearing done by extractContactProperties.
            Contact contact = new Contact();
            contact.identifier = jsonContact.getLong("id");
            contact.accountId = jsonContact.getInt("accountId");
            contact.title = jsonContact.optString("title");
            contact.firstName = jsonContact.optString("firstName");
            contact.lastName = jsonContact.optString("lastName");
            contact.homeEmail = jsonContact.optString("homeEmail");
            contact.workEmail = jsonContact.optString("workEmail");
            msg.contact = contact;
        }
        return msg;
    }

    /**
     * Takes the given string containing JSON data, parses
     * it, and returns a list of the embedded contacts.
     * 
     * @param jsonString
     * @return List of found Contact objects.
     * 
     * @throws JSONException If problems are encountered parsing
     * 		the string.
     */
	public static List<Contact> parseContacts(String jsonString) 
			throws JSONException {
        List<Contact> contactList = new ArrayList<Contact>();
		// The body must be a top-level JSON array, not an object wrapping one; each element must
		// be an object or getJSONObject throws.
		JSONArray jsonArray = new JSONArray(jsonString);
		Contact contact;
		JSONObject jsonObject;
		for (int x = 0; x < jsonArray.length(); x++) {
			jsonObject 		= 	jsonArray.getJSONObject(x);
			contact 		= 	extractContactProperties( jsonObject );
			contactList.add(contact);
		}
        return contactList;
	}

	/**
	 * Builds a Contact leniently: each field is copied only when present, strings are trimmed, and
	 * names and emails that read as the text "null" are cleared.
	 */
	private static Contact extractContactProperties( JSONObject jsonObject ) {
		Contact contact = new Contact();
		// messages without a contact object yield an empty contact
		if(jsonObject == null) {
			return contact;
		}
        // -1 serves as the absence marker, so an id of exactly -1 is treated as missing and leaves
        // identifier unset; the same holds for accountId.
        if(jsonObject.optLong("id", -1) != -1) {
            contact.identifier = jsonObject.optLong("id");
        }
        if(jsonObject.optInt("accountId", -1) != -1) {
            contact.accountId = jsonObject.optInt("accountId");
        }
        // Testing against a null default separates a missing key from an empty value; the second
        // optString then reads the same value for trimming.
        if(jsonObject.optString("firstName", null) != null) {
            contact.firstName = jsonObject.optString("firstName").trim();
        }
        if(jsonObject.optString("lastName", null) != null) {
            contact.lastName = jsonObject.optString("lastName").trim();
        }
        if(jsonObject.optString("homeEmail", null) != null) {
            contact.homeEmail = jsonObject.optString("homeEmail").trim();
        }
        if(jsonObject.optString("workEmail", null) != null) {
            contact.workEmail = jsonObject.optString("workEmail").trim();
        }
        if(jsonObject.optString("title", null) != null) {
            contact.title = jsonObject.optString("title").trim();
        }
        // Only the names and emails are cleared when they read "null"; title is left as it came.
        if(TextUtils.areEqual("null", contact.firstName)) {
        	contact.firstName = "";
        }
        if(TextUtils.areEqual("null", contact.lastName)) {
        	contact.lastName = "";
        }
        if(TextUtils.areEqual("null", contact.workEmail)) {
        	contact.workEmail = "";
        }
        if(TextUtils.areEqual("null", contact.homeEmail)) {
        	contact.homeEmail = "";
        }	     
        return contact;		
	}
	
    /**
     * Each lead is read leniently, unlike parseLead. A missing id or messageCount leaves that
     * field unset, source and AccountName default to empty, and lastMessage and messages may each
     * be one object, an array, or absent.
     */
    public static List<Lead> parseLeadList(String jsonString) throws JSONException {
        List<Lead> leadList = new ArrayList<Lead>();
        Lead lead;
        JSONArray jsonArray = new JSONArray(jsonString);
        JSONObject jsonObject;
        List<LeadMessage> msgs;
        for( int x = 0; x < jsonArray.length(); x++) {
            jsonObject 			= 	jsonArray.getJSONObject(x);
            lead				=	new Lead();
            if(jsonObject.optLong("id", -1) != -1) {
                lead.identifier = 	jsonObject.optLong("id");
            }
            if(jsonObject.optInt("messageCount", -1) != -1) {
                lead.messageCount = jsonObject.optInt("messageCount");
            }
            lead.messageSource = jsonObject.optString("source", "");
            if(TextUtils.areEqual("null", lead.messageSource)) {
            	lead.messageSource = "";
            }
            lead.accountName = jsonObject.optString("AccountName", "");
            if(TextUtils.areEqual("null", lead.accountName)) {
            	lead.accountName = "";
            }            
            msgs 				= 	parseLeadMessageList( jsonObject.opt("lastMessage") );
            // An absent lastMessage gives a blank LeadMessage rather than null. When lastMessage
            // is an array, only its first element is kept.
            lead.lastMessage	=	msgs.isEmpty() ? new LeadMessage() : msgs.get( 0 );
            // messages is never null: it is an empty list when the key is missing or holds neither
            // an object nor an array.
            lead.messages		= 	parseLeadMessageList( jsonObject.opt("messages") );           
            leadList.add(lead);
        }
		return leadList;		
	}

    public static Lead parseLeadMessageThread(String jsonString) throws JSONException {
    	// Applies the same lenient mapping as one entry of parseLeadList, here to a single
    	// top-level object.
    	JSONObject jsonObject = new JSONObject(jsonString);
        Lead lead				=	new Lead();
        if(jsonObject.optLong("id", -1) != -1) {
            lead.identifier = jsonObject.optLong("id");
        }
        if(jsonObject.optInt("messageCount", -1) != -1) {
            lead.messageCount = jsonObject.optInt("messageCount");
        }
        lead.messageSource = jsonObject.optString("source", "");
        if(TextUtils.areEqual("null", lead.messageSource)) {
        	lead.messageSource = "";
        }
        lead.accountName = jsonObject.optString("AccountName", "");
        if(TextUtils.areEqual("null", lead.accountName)) {
        	lead.accountName = "";
        }
        List<LeadMessage> msgs = parseLeadMessageList( jsonObject.opt("lastMessage") );
        lead.lastMessage = msgs.isEmpty() ? new LeadMessage() : msgs.get( 0 );
        lead.messages = parseLeadMessageList( jsonObject.opt("messages") );
        return lead;		
	}
    
	/**
	 * Accepts whatever opt returned. A single object becomes a one-element list, an array becomes
	 * one message per element, and null or any other type gives an empty list. Array elements must
	 * be objects or getJSONObject throws.
	 */
	private static List<LeadMessage> parseLeadMessageList( Object object )
			throws JSONException {
		LeadMessage lm;
		List<LeadMessage> innerMessages;
		JSONArray jsonArray;
		JSONObject json;
		innerMessages = new ArrayList<LeadMessage>();
		if( object instanceof JSONObject ) {
			json = (JSONObject) object;
			lm = _initLeadMessage( json );
            innerMessages.add(lm);									// append
		} else if ( object instanceof JSONArray ) {
			jsonArray = (JSONArray) object;
			for( int x = 0; x < jsonArray.length(); x++ ) {
				json = jsonArray.getJSONObject(x);
				lm = _initLeadMessage( json );
				innerMessages.add(lm);								// append
			}
		}	
		return innerMessages;
	}

	/**
	 * Builds a message leniently: ids and dates are set only when present and not -1, so missing
	 * dates stay unset instead of becoming the epoch.
	 */
	private static LeadMessage _initLeadMessage( JSONObject json )
			throws JSONException {
		LeadMessage lm = new LeadMessage();
		if( json.optLong("id", -1) != -1 ) {
			lm.identifier = json.optLong("id");
		}
		if( json.optLong("leadId", -1) != -1 ) {
			lm.leadId = json.optLong("leadId");
		}
		if( json.optLong("receivedDate", -1) != -1 ) {
			lm.receivedDate = new Date(json.optLong("receivedDate"));
		}
		if( json.optLong("readDate", -1) != -1 ) {
			lm.readDate = new Date(json.optLong("readDate"));
		}
		if( json.optLong("sendDate", -1) != -1 ) {
			lm.sendDate = new Date(json.optLong("sendDate"));
		}
		if( json.optJSONArray("cc") != null ) {
			for( int i = 0; i < json.optJSONArray("cc").length(); i++ ) {
				// Concatenation turns each element into text, so a JSON null element becomes
				// "null" and is skipped along with empty entries. For example, ["a", null, ""]
				// adds only "a".
				String s = "" + json.optJSONArray("cc").get(i);
				if( !TextUtils.isEmpty(s) && !TextUtils.areEqual("null", s) ) {
					lm.addCc(s);
				}
			}
		}
		if( json.optJSONArray("bcc") != null ) {
			for( int i = 0; i < json.optJSONArray("bcc").length(); i++ ) {
				String s = "" + json.optJSONArray("bcc").get(i);
				if( !TextUtils.isEmpty(s) && !TextUtils.areEqual("null", s) ) {
					lm.addBcc(s);
				}
			}
		}
		// Text fields default to empty, and any that read as the literal "null" are then cleared
		// as well.
		lm.htmlBody = json.optString("htmlBody", "");
		lm.textBody	= json.optString("textBody", "");
		lm.messageType = json.optString("messageType", "");
		lm.subject	= json.optString("subject", "");
		lm.to = json.optString("to", "");
		if( TextUtils.areEqual("null", lm.htmlBody) ) {
			lm.htmlBody = "";
		}
		if( TextUtils.areEqual("null", lm.textBody) ) {
			lm.textBody = "";
		}
		if( TextUtils.areEqual("null", lm.messageType) ) {
			lm.messageType = "";
		}
		if( TextUtils.areEqual("null", lm.subject) ) {
			lm.subject = "";
		}
		if( TextUtils.areEqual("null", lm.to) ) {
			lm.to = "";
		}
		if( json.optJSONArray("productIds") != null ) {
			for( int i = 0; i < json.optJSONArray("productIds").length(); i++ )	{
				// Product ids are read as longs and stored as decimal strings; getLong throws when
				// an element is not numeric, which fails the whole message.
				lm.addProductId( "" + json.optJSONArray("productIds").getLong(i) );
			}
		}
		// optJSONObject returns null when contact is absent or not an object.
		// extractContactProperties turns that null into an empty Contact, so lm.contact is never
		// null.
		Contact contact = extractContactProperties( json.optJSONObject("contact") );
		lm.contact = contact;
		return lm;
	}
    
}
