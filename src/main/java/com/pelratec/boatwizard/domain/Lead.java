/*
 * Holds one lead: its id, message count, source, account name, latest message and message list. It
 * passes them through a Parcel inside one Bundle, with the messages sent as a LeadMessage array.
 * CREATOR rebuilds the list from that array and fills in -1, 0 and empty strings for missing
 * values.
 */
package com.pelratec.boatwizard.domain;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Lead implements Parcelable {

	public long identifier = -1;
	/**
	 * Set independently of messages, so it need not equal messages.size().
	 */
	public int messageCount = 0;
	public String messageSource = "";
	public String accountName = "";
	public LeadMessage lastMessage;
	public List<LeadMessage> messages = new ArrayList<>();

	public Lead() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (dest != null) {
			Bundle b = new Bundle(Lead.class.getClassLoader());
			b.putLong("id", identifier);
			b.putParcelable("lastMessage", lastMessage);
			b.putInt("messageCount", messageCount);
			b.putString("messageSource", messageSource);
			b.putString("accountName", accountName);
			b.putParcelableArray("messages", messages.toArray(new LeadMessage[]{}));
			dest.writeBundle(b);
		}
	}

	public static final Parcelable.Creator<Lead> CREATOR = new Parcelable.Creator<Lead>() {
		@Override
		public Lead[] newArray(int size) {
			return new Lead[size];
		}

		@Override
		public Lead createFromParcel(Parcel source) {
			Lead lead = new Lead();
			Bundle b = source.readBundle(Lead.class.getClassLoader());
			if (b != null) {
				lead.identifier = b.getLong("id", -1);
				lead.lastMessage = b.getParcelable("lastMessage");
				lead.messageCount = b.getInt("messageCount", 0);
				lead.messageSource = getStringFromBundleOrEmptyString(b, "messageSource");
				lead.accountName = getStringFromBundleOrEmptyString(b, "accountName");

				// getParcelableArray returns a Parcelable[], so each entry is type-checked before
				// the cast. Entries that are not LeadMessage are dropped, and a missing array
				// leaves an empty list.
				Parcelable[] parcelables = b.getParcelableArray("messages");
				lead.messages = new ArrayList<>();

				if (parcelables != null) {
					for (Parcelable parcelable : parcelables) {
						if (parcelable instanceof LeadMessage) {
							lead.messages.add((LeadMessage) parcelable);
						}
					}
				}
			}
			return lead;
		}

		private String getStringFromBundleOrEmptyString(Bundle b, String key) {
			return b.getString(key) != null ? b.getString(key) : "";
		}
	};

	@Override
	public String toString() {
		// Prints identifier under the LeadId label and lastMessage under "id", then the message
		// list through each LeadMessage's toString.
		return String.format(Locale.getDefault(), "%s - LeadId(%s) id (%s), count(%d)\nmessages:%s", accountName, identifier, lastMessage, messageCount, messages);
	}
}
