package com.pelratec.boatwizard.services;

/**
 * A centralized place for building URLs to be used when hitting the MWS service.
 */
public class MwsUrls {

    
    /**
     * Stores the base URL for the web services - used to construct each individual
     * web service URL. The system property "mws.url", when set, points it at another server.
     */
    private static final String WEBSERVICE_BASE_URL = System.getProperty("mws.url", String.format(
            "https://%s/mobile-web-services/", MwsConstants.DOMAIN));
    
    public static String loginUrl() {
        return _urlFor("login/login.do");
    }

    public static String logoutUrl() {
        return _urlFor("login/logout.do");
    }

    /**
     * Endpoints mix .do and .act suffixes, and each path must match the server exactly.
     */
    public static String loginRecoveryUrl() {
        return _urlFor("password/recover.act");
    }

    public static String boatListUrl() {
        return _urlFor("boats/list.do");
    }
    
    public static String boatCountUrl() {
        return _urlFor("boats/count.do");
    }
    
    public static String boatClassesUrl() {
    	return _urlFor("boats/fetchBoatClassCodes.do");
    }
    
    public static String boatCountriesUrl() {
    	return _urlFor("boats/fetchCountryCodes.do");
    }
    
    public static String boatDetailsUrl() {
    	return _urlFor("boat/boatById.do");
    }
    
    public static String versionCheckUrl() {
        return _urlFor("stats/version.act");
    }
    
    public static String contactListUrl() {
        return _urlFor("contact/list.do");
    }
    
    public static String leadDetailsUrl() {
    	return _urlFor("lead/lead.do");
    }

    public static String leadMoveFolderUrl() {
    	return _urlFor("lead/folder.do");
    }    

    public static String leadSendUrl() {
    	return _urlFor("lead/send.do");
    }  
    
    public static String leadReadUrl() {
    	return _urlFor("lead/read.do");
    }      
    
    public static String leadListUrl() {
    	return _urlFor("lead/list.do");
    }      
    
    public static String errorReportUrl() {
        return _urlFor("reporting/submitError.act");
    }
    
    
    // Utility Methods ---------------------------------------------------------------------------------------
    
    
    /**
	 * Class method for easily building the URL string for a given MWS service.
	 * 
	 * @param endpoint
	 *            Path of the service endpoint to get URL for.
	 * 
	 * @return String containing the target URL.
	 */
	protected static String _urlFor(String endpoint) {
		// Endpoints must be relative with no leading slash, because the base already ends in one.
		// For example, "boats/list.do" is appended directly after "/mobile-web-services/".
		return WEBSERVICE_BASE_URL + endpoint;
	}
    
    
}
