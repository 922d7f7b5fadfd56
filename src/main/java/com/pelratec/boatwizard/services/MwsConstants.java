package com.pelratec.boatwizard.services;

/**
 * Contains a bunch of constants used in making and handling responses
 * from the MWS services.
 * 
 */
public interface MwsConstants {

    /**
     * Context: All Services
     */
    public static final String DOMAIN = "services.marine-listings.example";

    /**
     * Context: All Searches
     */
    public static final String PARAM_BOAT_CATEGORY = "boatCategory";
    
    /**
     * Context: All Searches
     */
    public static final String PARAM_MAX_RESULTS = "maxResult";
    
    /**
     * Context: All Searches
     */
    public static final String PARAM_BOATCLASS = "boatClass";
    
    /**
     * Context: All Searches
     */
    public static final String PARAM_RESULT_START_INDEX = "firstResult";
	
	/**
	 * Context: All Searches 
	 * Filter the results on a range of boat prices.
	 */
	public static final String PARAM_MIN_PRICE = "priceMin";
    /**
     * These values are request parameter names, so changing one changes what the server receives.
     * PARAM_MAX_PRICE is the upper bound paired with PARAM_MIN_PRICE.
     */
    public static final String PARAM_MAX_PRICE = "priceMax";
    public static final String PARAM_CURRENCY = "currency";
    
    /**
     * Context: All Searches
     * 
     * Filter the results on a given keyword.
     * 
     */
    public static final String PARAM_KEYWORD_SEARCH = "title";
    
    /**
     * Context: All Searches
     * 
     * Filter the results based on the boat type.
     * 
     * Values: "my-boats", "office-boats", "brokerage-boats",
     * "mls-boats".
     * 
     */
    public static final String PARAM_BOAT_TYPE = "boat-type";
    /**
     * The allowed values for PARAM_BOAT_TYPE, as listed in its comment above.
     */
    public static final String PARAM_BOAT_TYPE_MINE = "my-boats";
    public static final String PARAM_BOAT_TYPE_OFFICE = "office-boats";
    public static final String PARAM_BOAT_TYPE_BROKERAGE = "brokerage-boats";
    public static final String PARAM_BOAT_TYPE_MLS = "mls-boats";
    
    /**
     * Context: All Searches
     * 
     * Filter the results to co-op boats.
     * 
     */
    public static final String PARAM_COOP_ONLY = "coopOnly";
    
    /**
     * Context: All Searches
     * 
     * Filter the results to exclusive listings.
     */
    public static final String PARAM_EXCLUSIVE_ONLY = "exclusiveOnly";
    
    /**
     * Context: All Searches
     * 
     * Controls whether sub-accounts are included as well
     */
    public static final String PARAM_INCLUDE_SUB_ACCOUNTS = "includeSubAccounts";
    
    /**
     * Indicates the minimum length to filter by.
     */
    public static final String PARAM_MIN_LENGTH = "lengthMin";
    
    /**
     * Indicates the maximum length to filter by.
     */
    public static final String PARAM_MAX_LENGTH = "lengthMax";
    
    /**
     * Context: All Searches
     */
    public static final String PARAM_MIN_YEAR = "yearMin";
    /**
     * The upper bound paired with PARAM_MIN_YEAR.
     */
    public static final String PARAM_MAX_YEAR = "yearMax";
    
    /**
     * Context: All Searches 
     * Country filter.
     */
    public static final String PARAM_LOC_COUNTRY = "country";
    
    /**
     * Context: All Searches 
     * State filter.
     */
    public static final String PARAM_LOC_STATE = "state";
    
    /**
     * Context: All Searches
     * 
     * Affects the order of entries in the result set.
     * 
     */
    public static final String PARAM_SORT = "sort";
    
    /**
     * Context: Password Recovery
     */
    public static final String PARAM_PASSWORD_RECOVERY  =   "username";
	/**
	 * Note the differing case: password recovery sends "username" while login sends "userName".
	 * Keep each string exactly as written.
	 */
	public static final String PARAM_USERNAME   		=   "userName";
	public static final String PARAM_PASSWORD   		=   "password";
    
	/**
	 * Context: Boat Details
	 */
	public static final String PARAM_BOAT_ID   			=   "boatid";
	
	/**
	 * Context: Email Boat(s)
	 */
	public static final String PARAM_EMAIL_SUBJECT		=   "subject";
	/**
	 * These names are sent together with PARAM_EMAIL_SUBJECT when emailing boats.
	 */
	public static final String PARAM_EMAIL_BODY		 	=   "messageBody";
	public static final String PARAM_EMAIL_CC			=   "cc";
	public static final String PARAM_EMAIL_TO			=   "email";
	public static final String PARAM_EMAIL_PRODUCT_IDS	=   "productIds";
	
	/**
	 * Context: LeadsMail Lead Search
	 */
	public static final String PARAM_LM_SEARCH_TYPE		    	= "searchType";
	public static final String PARAM_LM_SEARCH_WORDS	        	= "searchWords";
	public static final String PARAM_LM_FOLDER 				    	= "folder";
	/**
	 * These are the values for PARAM_LM_SEARCH_TYPE, sent as strings. "3" is the combined subject
	 * and contact restriction.
	 */
	public static final String PARAM_LM_SEARCH_NO_RESTRICTION		= "0";
	public static final String PARAM_LM_SEARCH_CONTACT_RESTRICTION	= "1";
	public static final String PARAM_LM_SEARCH_SUBJECT_RESTRICTION  = "2";
	public static final String PARAM_LM_SEARCH_SUBJECT_AND_CONTACT_RESTRICTION = "3";
	/**
	 * A lead and a message within it have separate ids, under separate parameter names.
	 */
	public static final String PARAM_LM_LEAD_ID 					= "leadId";
	public static final String PARAM_LM_LEAD_MSG_ID 				= "leadMessageId";
	public static final String PARAM_LM_LEAD_MSG_IS_READ 			= "read";
	
	/**
	 * Folder Id Constants
	 */
	public static final int LM_FOLDER_SENT       					= -1;
	/**
	 * Folder ids are ints, unlike the string parameter values above. SENT is -1 and the rest run
	 * from 1 to 4, so none of them is 0.
	 */
	public static final int LM_FOLDER_INBOX 	 					= 1;
	public static final int LM_FOLDER_ARCHIVED 						= 2;
	public static final int LM_FOLDER_TRASH 	 					= 3;
	public static final int LM_FOLDER_JUNK 	 	 					= 4;

}
