/*
 * Holds the sort applied to search results as a field, a direction and a derived string such as
 * "price|asc". toggle is the way to change the sort, and it keeps the string in step with the
 * other two fields; reset clears all three. writeToParcel packs the fields that are set into a
 * Bundle under fixed keys, and CREATOR reads them back by the same keys.
 */
package com.pelratec.boatwizard.domain;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sort Criteria object to hold the current sort of search results
 */
public class SortCriteria implements Parcelable {

	public String sortString;
	public SortField sortField;
	public SortDirection sortDirection;
	
	/**
	 * Choosing the current field again flips its direction; any other field, or no field set yet,
	 * starts ascending. Example: from PRICE ASC, toggle(PRICE) gives PRICE DESC and "price|desc",
	 * then toggle(LENGTH) gives LENGTH ASC and "length|asc".
	 */
	public void toggle(SortField field) {
		if (this.sortField != null && field.equals(this.sortField)) {
			if (this.sortDirection.equals(SortDirection.ASC)) {
				this.sortDirection = SortDirection.DESC;
			} else {
				this.sortDirection = SortDirection.ASC;
			}
		} else {
			this.sortDirection = SortDirection.ASC;
		}
		this.sortField = field;
		// Recomputed last because it reads both the field and the direction set just above.
		this.sortString = getSortString();
	}

	private String getSortString() {
		if (this.sortField.value == null || this.sortDirection == null) {
			return null;
		}
		return this.sortField.value + "|" + this.sortDirection.value;
	}

	public void reset() {
		this.sortDirection = null;
		this.sortField = null;
		this.sortString = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		if (dest == null) {
			return;
		}
		
		Bundle bundle = new Bundle(SortCriteria.class.getClassLoader());
		if (sortString != null) {
			bundle.putString("sortString", sortString);
		}
		if (sortField  != null) {
			// Stores the enum constant name, which valueOf in CREATOR turns back into the
			// constant; unset fields are left out of the bundle.
			bundle.putString("sortField", sortField.toString());
		}
		if (sortDirection != null) {
			bundle.putString("sortDirection", sortDirection.toString());
		}
			
		dest.writeBundle(bundle);
	}

	// Construct from passed in parcel
	public static final Parcelable.Creator<SortCriteria> CREATOR = new Parcelable.Creator<SortCriteria>() {

		@Override
		public SortCriteria createFromParcel(Parcel in) {
			SortCriteria sortCriteria = new SortCriteria();
			Bundle bundle = in.readBundle(SortCriteria.class.getClassLoader());

			if (bundle != null) {
				// A key absent from the bundle leaves its field null, matching what writeToParcel
				// skipped.
				sortCriteria.sortString = bundle.getString("sortString");
				
				if (bundle.getString("sortField") != null) {
					sortCriteria.sortField = SortField.valueOf(bundle.getString("sortField"));
				}
				
				if (bundle.getString("sortDirection") != null) {
					sortCriteria.sortDirection = SortDirection.valueOf(bundle.getString("sortDirection"));
				}
			}
			return sortCriteria;
		}

		@Override
		public SortCriteria[] newArray(int size) {
			return new SortCriteria[size];
		}
	};
}
