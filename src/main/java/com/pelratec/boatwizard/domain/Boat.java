/*
 * Holds one boat listing as public mutable fields and carries it between Android components as a
 * Parcelable. writeToParcel packs every field except isChecked into one Bundle under short string
 * keys, and the private Parcel constructor, reached through CREATOR, reads the same keys back, so
 * the two key lists must stay in step. getDisplayPrice and getDisplayName build the text shown for
 * a listing from the price, currency, length, year, make and model fields.
 */
package com.pelratec.boatwizard.domain;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;

public class Boat implements Parcelable {
	/**
	 * The "#" pattern prints no fraction digits and rounds half-even, so a length of 12.5 prints
	 * "12" and 13.5 prints "14".
	 */
	public static final DecimalFormat LENGTH_FORMAT = new DecimalFormat("#");
	/**
	 * Metres times this gives feet, e.g. 10 m is about 32.8 ft.
	 */
	public static final double FEET_IN_ONE_METRE = 3.280839895;

	public String identifier = "";
	public int year;
	public String make = "";
	public String name = "";
	public String model = "";
	public String location = "";
	public double convertedPrice;
	public String convertedCurrency = "";
	public double actualPrice;
	public String actualCurrency = "";
	public double length;
	/**
	 * Written by its label and restored through LengthUnits.forLabel, so each label must map back
	 * to the same constant.
	 */
	public LengthUnits lengthUnits = LengthUnits.METERS;
	public String description = "";
	public String hullMaterial = "";
	public String fuel = "";
	public String ywIdentifier = "";
	public String sellerName = "";
	public String sellerPhone = "";
	public String sellerEmail = "";
	public String sellerAddress = "";
	public String officeCompany = "";
	public String officeName = "";
	public String officePhone = "";
	public String officeEmail = "";
	public String officeAddress = "";
	public String thumbnailUrl = "";

	public String category = "";
	public String boatClass = "";
	public String keelType = "";

	public boolean isAvailableForCoBrokerage = false;
	public boolean isCentralListing = false;

	public String salesClass = "";
	/**
	 * Not written to the Parcel, so a boat read back from one always has this false.
	 */
	public boolean isChecked = false;

	public ArrayList<String> additionalDescriptions = new ArrayList<>();

	public ArrayList<String> imageUrls = new ArrayList<>();
	public ArrayList<String> imageDescriptions = new ArrayList<>();

	public Boat() {
	}

	/**
	 * If the Parcel holds no Bundle, every field keeps its declared default. A string key absent
	 * from the Bundle reads back as null rather than the empty default, while missing numbers and
	 * booleans become 0 or false.
	 */
	private Boat(Parcel p) {
		Bundle b = p.readBundle(Boat.class.getClassLoader());
		if (b != null) {
			identifier = b.getString("id");
			make = b.getString("make");
			name = b.getString("name");
			model = b.getString("model");
			location = b.getString("location");

			convertedCurrency = b.getString("cCurrency");
			convertedPrice = b.getDouble("cPrice");

			actualCurrency = b.getString("aCurrency");
			actualPrice = b.getDouble("aPrice");

			description = b.getString("description");

			hullMaterial = b.getString("hull");
			fuel = b.getString("fuel");
			ywIdentifier = b.getString("yw");

			sellerName = b.getString("sName");
			sellerPhone = b.getString("sPhone");
			sellerEmail = b.getString("sEmail");
			sellerAddress = b.getString("sAddress");

			officeCompany = b.getString("oCompany");
			officeName = b.getString("oName");
			officePhone = b.getString("oPhone");
			officeEmail = b.getString("oEmail");
			officeAddress = b.getString("oAddress");

			thumbnailUrl = b.getString("thumbnail");

			category = b.getString("category");
			boatClass = b.getString("boatclass");
			keelType = b.getString("keel");

			isAvailableForCoBrokerage = b.getBoolean("isCoop");
			isCentralListing = b.getBoolean("isCentral");

			year = b.getInt("year");
			length = b.getDouble("length");
			lengthUnits = LengthUnits.forLabel(b.getString("lengthUnits"));
			salesClass = b.getString("salesClass");

			additionalDescriptions = b.getStringArrayList("additionalDesc");
			imageUrls = b.getStringArrayList("imageUrls");
			imageDescriptions = b.getStringArrayList("imageDesc");
			// Absent lists are replaced with empty ones so callers can iterate them without null
			// checks.
			if (additionalDescriptions == null) {
				additionalDescriptions = new ArrayList<>();
			}
			if (imageUrls == null) {
				imageUrls = new ArrayList<>();
			}
			if (imageDescriptions == null) {
				imageDescriptions = new ArrayList<>();
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the formatted price of this boat, either the actual price in its own currency or the converted price.
	 * Falls back to USD when no currency is set, and returns an empty string for prices of 1 or less.
	 *
	 * @param useActual true to use the actual price, false to use the converted price
	 * @return the formatted price
	 */
	public String getDisplayPrice(boolean useActual) {

		Currency currency;
		double price;

		if (useActual) {
			// A null or blank code falls back to USD; any other value goes to Currency.getInstance
			// as is, which accepts only ISO 4217 codes.
			currency = Currency.getInstance(actualCurrency == null || actualCurrency.trim().equals("") ? "USD" : actualCurrency);
			price = actualPrice;
		} else {
			currency = Currency.getInstance(convertedCurrency == null || convertedCurrency.trim().equals("") ? "USD" : convertedCurrency);
			price = convertedPrice;
		}

		// A fresh formatter per call in the device's default locale, so symbol placement and digit
		// grouping follow that locale.
		NumberFormat PRICE_FORMAT = NumberFormat.getCurrencyInstance();
		PRICE_FORMAT.setCurrency(currency);
		// Whole units only: 125000.6 in EUR shows as €125,001 in a US English locale.
		PRICE_FORMAT.setMaximumFractionDigits(0);
		// A price of 1 or less, including the 0 of an unset field, counts as no price and yields
		// empty text.
		return price <= 1 ? "" : PRICE_FORMAT.format(price);
	}

	/**
	 * Joins the present parts with single spaces: length (at least 1, with units set) followed by
	 * the unit's short label, year when positive, then make and model when non-empty. E.g. length
	 * 12.4, year 2005, make "Alpha", model "40" give "12" plus the short label, then " 2005 Alpha
	 * 40"; with every part missing the result is empty.
	 */
	public String getDisplayName() {
		StringBuilder sb = new StringBuilder();
		if (length >= 1 && lengthUnits != null) {
			sb.append(LENGTH_FORMAT.format(length)).append(lengthUnits.shortLabel);
		}
		if (year > 0) {
			// A space goes in only after earlier text, so the name never starts with one.
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(year);
		}
		if (make != null && make.length() > 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(make);
		}
		if (model != null && model.length() > 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(model);
		}
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (dest != null) {
			// All fields go into one Bundle so the reader fetches them by key rather than relying
			// on a fixed write order.
			Bundle b = new Bundle(Boat.class.getClassLoader());
			b.putString("id", identifier);
			b.putString("make", make);
			b.putString("name", name);
			b.putString("model", model);
			b.putString("location", location);

			b.putString("cCurrency", convertedCurrency);
			b.putDouble("cPrice", convertedPrice);

			b.putString("aCurrency", actualCurrency);
			b.putDouble("aPrice", actualPrice);

			b.putString("description", description);

			b.putString("hull", hullMaterial);
			b.putString("fuel", fuel);
			b.putString("yw", ywIdentifier);

			b.putString("sName", sellerName);
			b.putString("sPhone", sellerPhone);
			b.putString("sEmail", sellerEmail);
			b.putString("sAddress", sellerAddress);

			b.putString("oCompany", officeCompany);
			b.putString("oName", officeName);
			b.putString("oPhone", officePhone);
			b.putString("oEmail", officeEmail);
			b.putString("oAddress", officeAddress);

			b.putString("thumbnail", thumbnailUrl);

			b.putString("category", category);
			b.putString("boatclass", boatClass);
			b.putString("keel", keelType);

			b.putBoolean("isCoop", isAvailableForCoBrokerage);
			b.putBoolean("isCentral", isCentralListing);

			b.putInt("year", year);
			b.putDouble("length", length);
			b.putString("lengthUnits", lengthUnits.label);

			b.putStringArrayList("additionalDesc", additionalDescriptions);
			b.putStringArrayList("imageUrls", imageUrls);
			b.putStringArrayList("imageDesc", imageDescriptions);
			b.putString("salesClass", salesClass);

			dest.writeBundle(b);
		}
	}

	/**
	 * Android looks up this field by name to rebuild Boat instances from a Parcel.
	 */
	public static final Parcelable.Creator<Boat> CREATOR = new Parcelable.Creator<Boat>() {
		@Override
		public Boat createFromParcel(Parcel in) {
			return new Boat(in);
		}

		@Override
		public Boat[] newArray(int size) {
			return new Boat[size];
		}
	};
}
