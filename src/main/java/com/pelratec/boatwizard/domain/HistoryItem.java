/*
 * Pairs an activity id string with an Intent and carries both across a Parcel inside one Bundle.
 */
package com.pelratec.boatwizard.domain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("WeakerAccess")
public class HistoryItem implements Parcelable {

	public String activityId;
	public Intent intent;

	public HistoryItem(String activityId, Intent intent) {
		this.activityId = activityId;
		this.intent = intent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Null fields are left out of the Bundle, and a missing key reads back as null, so a null
		// field survives the round trip as null.
		if (dest != null) {
			Bundle b = new Bundle(HistoryItem.class.getClassLoader());
			if (activityId != null) {
				b.putString("activityId", activityId);
			}
			if (intent != null) {
				b.putParcelable("intent", intent);
			}
			dest.writeBundle(b);
		}
	}

	public static final Parcelable.Creator<HistoryItem> CREATOR = new Parcelable.Creator<HistoryItem>() {
		@Override
		public HistoryItem[] newArray(int size) {
			return new HistoryItem[size];
		}

		@Override
		public HistoryItem createFromParcel(Parcel source) {
			// Both fields stay null when the Parcel holds no Bundle.
			HistoryItem p = new HistoryItem(null, null);
			Bundle b = source.readBundle(HistoryItem.class.getClassLoader());
			if (b != null) {
				p.activityId = b.getString("activityId");
				p.intent = b.getParcelable("intent");
			}
			return p;
		}
	};
}
