/*
 * Each factory owns one client and one context, and every MwsUtilsNew from getInstance shares that
 * same pair, so their requests share connections and context state.
 */
package com.pelratec.boatwizard.services;

import android.net.http.AndroidHttpClient;

import org.apache.http.protocol.BasicHttpContext;

public class MwsUtilsFactory  {


	AndroidHttpClient client = AndroidHttpClient.newInstance("BoatWizard/Android");
	BasicHttpContext context = new BasicHttpContext();
	
	public MwsUtilsFactory() {
	}
	

	public MwsUtilsNew getInstance() {
		return new MwsUtilsNew(client, context);
	}
	

}
