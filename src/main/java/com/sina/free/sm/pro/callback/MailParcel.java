/*
 * Wraps any Serializable so it can travel in a Bundle as a Parcelable. writeToParcel serializes
 * the value, and CREATOR deserializes it into a new MailParcel whose getValue callers cast back. A
 * null value is written as null and read back as null.
 */
package com.sina.free.sm.pro.callback;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Carries a mail (a MailItem) in a Bundle.
 */
public class MailParcel implements Parcelable {
	private final Serializable value;

	public MailParcel(Serializable value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(value);
	}

	public static final Parcelable.Creator<MailParcel> CREATOR = new Parcelable.Creator<MailParcel>() {
		public MailParcel createFromParcel(Parcel source) {
			return new MailParcel(source.readSerializable());
		}

		public MailParcel[] newArray(int size) {
			return new MailParcel[size];
		}
	};
}
