/*
 * Holds one contact's name and email addresses, parcels them through a Bundle, and turns them into
 * display text. CREATOR rebuilds a Contact from the keys written by writeToParcel, using -1 ids
 * and empty strings for missing entries. getContactName falls back to getContactAddress when both
 * name parts are empty.
 */
package com.pelratec.boatwizard.domain;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Contact implements Parcelable {

	public long identifier = -1;
	public int accountId = -1;
	public String firstName = "";
	public String lastName = "";
	public String title = "";
	public String homeEmail = "";
	public String workEmail = "";

	public Contact() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (dest != null) {
			Bundle b = new Bundle(Contact.class.getClassLoader());
			b.putLong("id", identifier);
			b.putInt("accountId", accountId);
			b.putString("firstName", firstName);
			b.putString("lastName", lastName);
			b.putString("title", title);
			b.putString("homeEmail", homeEmail);
			b.putString("workEmail", workEmail);
			dest.writeBundle(b);
		}
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		@Override
		public Contact[] newArray(int size) {
			return new Contact[size];
		}

		@Override
		public Contact createFromParcel(Parcel source) {
			// Starts from a new Contact, so a Parcel without a Bundle yields ids of -1 and empty
			// strings.
			Contact contact = new Contact();
			Bundle b = source.readBundle(Contact.class.getClassLoader());
			if (b != null) {
				contact.identifier = b.getLong("id", -1);
				contact.accountId = b.getInt("accountId", -1);
				contact.firstName = getStringFromBundleOrEmptyString(b, "firstName");
				contact.lastName = getStringFromBundleOrEmptyString(b, "lastName");
				contact.title = getStringFromBundleOrEmptyString(b, "title");
				contact.workEmail = getStringFromBundleOrEmptyString(b, "workEmail");
				contact.homeEmail = getStringFromBundleOrEmptyString(b, "homeEmail");
			}
			return contact;
		}

		private String getStringFromBundleOrEmptyString(Bundle b, String key) {
			return b.getString(key) != null ? b.getString(key) : "";
		}
	};

	/**
	 * A first name is followed by a space even without a last name, so first name "Ann" alone
	 * gives "Ann ". With no names, the home email is used, then the work email, and a null contact
	 * gives empty text.
	 */
	public static CharSequence getContactName(Contact contact) {
		StringBuilder name = new StringBuilder();

		if (contact != null) {
			if (TextUtils.isEmpty(contact.firstName) && TextUtils.isEmpty(contact.lastName)) {
				name.append(getContactAddress(contact));
			} else {
				if (!TextUtils.isEmpty(contact.firstName)) {
					name.append(contact.firstName).append(" ");
				}
				if (!TextUtils.isEmpty(contact.lastName)) {
					name.append(contact.lastName);
				}
			}
		}
		return name.toString();
	}

	/**
	 * Home email wins over work email. If both are empty or the contact is null, the result is
	 * empty.
	 */
	public static CharSequence getContactAddress(Contact contact) {
		if (contact != null) {
			if (!TextUtils.isEmpty(contact.homeEmail)) {
				return contact.homeEmail;
			} else if (!TextUtils.isEmpty(contact.workEmail)) {
				return contact.workEmail;
			}
		}
		return "";
	}
}
