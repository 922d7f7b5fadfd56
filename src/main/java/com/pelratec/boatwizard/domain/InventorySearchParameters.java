/*
 * Holds one inventory search's optional filters plus sort order and currency, and uses a dirty
 * flag to track whether any of them changed since the last search. Every setter except setChanged
 * assigns its field and raises the flag, and only setChanged(false) clears it. writeToParcel
 * stores just the non-null values in one Bundle, and CREATOR reads them back so that an absent key
 * becomes null.
 */
package com.pelratec.boatwizard.domain;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Currency;

/**
 * Holds the search parameters for an inventory search. This can be parceled to send to activities.
 */
public class InventorySearchParameters implements Parcelable {
	public static final String DEFAULT_CURRENCY = "USD";
	/**
	 * Boxed types let each bound be null, which writeToParcel and CREATOR treat as unset. The
	 * fields are package-private, so code in this package can assign them directly and skip the
	 * changed flag that the setters raise.
	 */
	String keywords;
	Integer startYear;
	Integer endYear;
	Long startPrice;
	Long endPrice;
	Double startLength;
	Double endLength;
	String boatClass;
	String boatCategory;
	String boatType;
	String displayBoatClass;
	String country;
	String state;
	/**
	 * Starts non-null, but CREATOR replaces it with whatever the Bundle holds, which is null when
	 * no sort criteria were written.
	 */
	SortCriteria sortCriteria = new SortCriteria();
	/**
	 * Defaults to US dollars and crosses a Parcel as its ISO code string.
	 */
	Currency currency = Currency.getInstance(DEFAULT_CURRENCY);

	/**
	 * True if the search parameters have changed since the last time the search took place.
	 * This way, we know whether or not we need to repeat a search
	 */
	boolean changed = true;

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
		// Raised even when the new value equals the old one, so any setter call marks the search
		// as changed.
		changed = true;
	}

	public Integer getStartYear() {
		return startYear;
	}

	public void setStartYear(Integer startYear) {
		this.startYear = startYear;
		changed = true;
	}

	public Integer getEndYear() {
		return endYear;
	}

	public void setEndYear(Integer endYear) {
		this.endYear = endYear;
		changed = true;
	}

	public Long getStartPrice() {
		return startPrice;
	}

	public void setStartPrice(Long startPrice) {
		this.startPrice = startPrice;
		changed = true;
	}

	public Long getEndPrice() {
		return endPrice;
	}

	public void setEndPrice(Long endPrice) {
		this.endPrice = endPrice;
		changed = true;
	}

	public Double getStartLength() {
		return startLength;
	}

	public void setStartLength(Double startLength) {
		this.startLength = startLength;
		changed = true;
	}

	public Double getEndLength() {
		return endLength;
	}

	public void setEndLength(Double endLength) {
		this.endLength = endLength;
		changed = true;
	}

	public String getBoatClass() {
		return boatClass;
	}

	public void setBoatClass(String boatClass) {
		this.boatClass = boatClass;
		changed = true;
	}

	public String getBoatCategory() {
		return boatCategory;
	}

	public void setBoatCategory(String boatCategory) {
		this.boatCategory = boatCategory;
		changed = true;
	}

	public String getBoatType() {
		return boatType;
	}

	public void setBoatType(String boatType) {
		this.boatType = boatType;
		changed = true;
	}

	public String getDisplayBoatClass() {
		return displayBoatClass;
	}

	public void setDisplayBoatClass(String displayBoatClass) {
		this.displayBoatClass = displayBoatClass;
		changed = true;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
		changed = true;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
		changed = true;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
		changed = true;
	}

	public SortCriteria getSortCriteria() {
		return sortCriteria;
	}

	public void setSortCriteria(SortCriteria sortCriteria) {
		this.sortCriteria = sortCriteria;
		changed = true;
	}

	public boolean isChanged() {
		return changed;
	}

	/**
	 * The only way to clear the flag; unlike the other setters it does not itself mark a change.
	 */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each key is written only when its field is non-null, so the Bundle holds just the values
		// that are set.
		if (dest != null) {
			Bundle b = new Bundle(InventorySearchParameters.class.getClassLoader());

			if (keywords != null) {
				b.putString("keywords", keywords);
			}
			if (startYear != null) {
				b.putInt("startYear", startYear);
			}
			if (endYear != null) {
				b.putInt("endYear", endYear);
			}
			if (startPrice != null) {
				b.putLong("startPrice", startPrice);
			}
			if (endPrice != null) {
				b.putLong("endPrice", endPrice);
			}
			if (startLength != null) {
				b.putDouble("startLength", startLength);
			}
			if (endLength != null) {
				b.putDouble("endLength", endLength);
			}
			if (boatClass != null) {
				b.putString("boatClass", boatClass);
			}
			if (boatCategory != null) {
				b.putString("boatCategory", boatCategory);
			}
			if (boatType != null) {
				b.putString("boatType", boatType);
			}
			if (displayBoatClass != null) {
				b.putString("displayBoatClass", displayBoatClass);
			}

			if (country != null) {
				b.putString("country", country);
			}
			if (state != null) {
				b.putString("state", state);
			}
			if (sortCriteria != null) {
				b.putParcelable("sortCriteria", sortCriteria);
			}
			if (currency != null) {
				// Stored as the code, e.g. "EUR", and rebuilt with Currency.getInstance on the
				// reading side.
				b.putString("currency", currency.getCurrencyCode());
			}
			dest.writeBundle(b);
		}
	}

	public static final Parcelable.Creator<InventorySearchParameters> CREATOR = new Parcelable.Creator<InventorySearchParameters>() {
		@Override
		public InventorySearchParameters createFromParcel(Parcel in) {
			// A fresh instance has changed set to true, and the flag is not parceled, so a search
			// read from a Parcel always counts as changed.
			InventorySearchParameters incomingParameters = new InventorySearchParameters();
			Bundle b = in.readBundle(InventorySearchParameters.class.getClassLoader());
			if (b != null) {
				incomingParameters.keywords = b.getString("keywords");
				// A bound left out of the Bundle reads back as null, "no bound set".
				incomingParameters.startYear = (Integer) b.get("startYear");
				incomingParameters.endYear = (Integer) b.get("endYear");
				incomingParameters.startPrice = (Long) b.get("startPrice");
				incomingParameters.endPrice = (Long) b.get("endPrice");
				incomingParameters.startLength = (Double) b.get("startLength");
				incomingParameters.endLength = (Double) b.get("endLength");
				incomingParameters.boatClass = b.getString("boatClass");
				incomingParameters.boatCategory = b.getString("boatCategory");
				incomingParameters.boatType = b.getString("boatType");
				incomingParameters.displayBoatClass = b.getString("displayBoatClass");

				incomingParameters.country = b.getString("country");
				incomingParameters.state = b.getString("state");
				incomingParameters.sortCriteria = b.getParcelable("sortCriteria");
				// A missing currency key falls back to USD rather than null.
				incomingParameters.currency = Currency.getInstance(b.getString("currency", DEFAULT_CURRENCY));
			}
			return incomingParameters;
		}

		@Override
		public InventorySearchParameters[] newArray(int size) {
			return new InventorySearchParameters[size];
		}
	};
}
