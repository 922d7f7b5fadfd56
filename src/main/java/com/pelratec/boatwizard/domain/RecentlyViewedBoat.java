package com.pelratec.boatwizard.domain;

/**
 * Represents a light weight boat object which can be used to build out recently viewed lists
 * 
 */
public class RecentlyViewedBoat {
	
	/**
	 * Strings default to empty rather than null, and the price defaults to 0.
	 */
	public String identifier = "";
	public String title = "";
	public String thumbnailUrl = "";
	public double convertedPrice;
	public String convertedCurrency = "";
	public String location = "";
}
