/*
 * Holds one lead message with its dates, addresses, bodies, product ids and sender contact, and
 * passes it through a Parcel inside one Bundle. Dates are stored as epoch milliseconds and the
 * three lists as string arrays. CREATOR rebuilds them, giving empty strings and empty lists for
 * missing entries. The add methods grow the lists and create a list first if its field was set to
 * null.
 */
package com.pelratec.boatwizard.domain;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LeadMessage implements Parcelable {

	public long identifier = -1;
	public long leadId = -1;
	public Date receivedDate;
	public Date sendDate;
	public Date readDate;
	public String subject = "";
	public String to = "";
	public String htmlBody = "";
	public String textBody = "";
	public String messageType = "";
	public List<String> bcc = new ArrayList<>();
	public List<String> cc = new ArrayList<>();
	public List<String> productIds = new ArrayList<>();
	public Contact contact;

	public LeadMessage() {
	}

	/**
	 * Synchronized on this message, so concurrent adds on one instance are serialized, including
	 * the list creation.
	 */
	public synchronized void addCc(String cc) {
		if (this.cc == null) {
			this.cc = new ArrayList<>();
		}
		this.cc.add(cc);
	}

	public synchronized void addBcc(String bcc) {
		if (this.bcc == null) {
			this.bcc = new ArrayList<>();
		}
		this.bcc.add(bcc);
	}

	public synchronized void addProductId(String productId) {
		if (this.productIds == null) {
			this.productIds = new ArrayList<>();
		}
		this.productIds.add(productId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (dest != null) {
			Bundle b = new Bundle(LeadMessage.class.getClassLoader());
			b.putLong("id", identifier);
			b.putLong("leadId", leadId);
			// A null date is left out of the Bundle instead of being written as a value.
			if (receivedDate != null) {
				b.putLong("receivedDate", receivedDate.getTime());
			}
			if (sendDate != null) {
				// The key is "sentDate" while the field is sendDate, and the reader uses the same
				// key.
				b.putLong("sentDate", sendDate.getTime());
			}
			if (readDate != null) {
				b.putLong("readDate", readDate.getTime());
			}
			b.putString("subject", subject);
			b.putString("to", to);
			b.putString("textBody", textBody);
			b.putString("htmlBody", htmlBody);
			b.putString("messageType", messageType);
			b.putParcelable("contact", contact);
			b.putStringArray("bcc", bcc.toArray(new String[]{}));
			b.putStringArray("cc", cc.toArray(new String[]{}));
			b.putStringArray("productIds", productIds.toArray(new String[]{}));
			dest.writeBundle(b);
		}
	}

	public static final Parcelable.Creator<LeadMessage> CREATOR = new Parcelable.Creator<LeadMessage>() {
		@Override
		public LeadMessage[] newArray(int size) {
			return new LeadMessage[size];
		}

		@Override
		public LeadMessage createFromParcel(Parcel source) {
			LeadMessage msg = new LeadMessage();
			Bundle b = source.readBundle(LeadMessage.class.getClassLoader());
			if (b != null) {
				msg.identifier = b.getLong("id", 1);
				msg.leadId = b.getLong("leadId", -1);
				// A missing key reads as 0, which is taken to mean no date, so a date of exactly
				// the epoch (0 ms) also reads back as null.
				if (b.getLong("receivedDate") != 0) {
					msg.receivedDate = new Date(b.getLong("receivedDate"));
				}
				if (b.getLong("sentDate") != 0) {
					msg.sendDate = new Date(b.getLong("sentDate"));
				}
				if (b.getLong("readDate") != 0) {
					msg.readDate = new Date(b.getLong("readDate"));
				}
				msg.subject = getStringFromBundleOrEmptyString(b, "subject");
				msg.to = getStringFromBundleOrEmptyString(b, "to");
				msg.textBody = getStringFromBundleOrEmptyString(b, "textBody");
				msg.htmlBody = getStringFromBundleOrEmptyString(b, "htmlBody");
				msg.messageType = getStringFromBundleOrEmptyString(b, "messageType");
				msg.contact = b.getParcelable("contact");

				msg.bcc = getStringArrayFromBundleOrEmptyList(b, "bcc");
				msg.cc = getStringArrayFromBundleOrEmptyList(b, "cc");
				msg.productIds = getStringArrayFromBundleOrEmptyList(b, "productIds");
			}
			return msg;
		}

		private String getStringFromBundleOrEmptyString(Bundle b, String key) {
			return b.getString(key) != null ? b.getString(key) : "";
		}

		// Copies the array into a new ArrayList, because Arrays.asList alone gives a fixed-size
		// list that would reject later addCc, addBcc or addProductId calls.
		private List<String> getStringArrayFromBundleOrEmptyList(Bundle b, String key) {
			List<String> list = new ArrayList<>();
			String[] strings = b.getStringArray(key);
			if (strings != null) {
				list.addAll(Arrays.asList(strings));
			}
			return list;
		}
	};

	@Override
	public String toString() {
		// Shows only whether the message was read, not readDate itself. It prints textBody unless
		// that is null, in which case it prints htmlBody.
		return String.format("MessageId(%s), LeadId(%s) - received(%s) sent(%s), read:%s\nTo:%s\nCC:%s\nBcc:%s\nSubject:%s\nBody:%s\nReferringProducts:%s", identifier, leadId, receivedDate, sendDate, readDate != null, to, cc, bcc, subject,
				textBody == null ? htmlBody : textBody, productIds);
	}
}
