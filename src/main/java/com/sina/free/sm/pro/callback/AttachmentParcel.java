/*
 * Lets an attachment cross a Bundle or Parcel as its own type. Writing is inherited from
 * MailParcel, and this CREATOR rebuilds an AttachmentParcel rather than a plain MailParcel when
 * the data is read back.
 */
package com.sina.free.sm.pro.callback;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Carries an attachment (a MailInfo) in a Bundle.
 */
public class AttachmentParcel extends MailParcel {

	public AttachmentParcel(Serializable value) {
		super(value);
	}

	public static final Parcelable.Creator<AttachmentParcel> CREATOR = new Parcelable.Creator<AttachmentParcel>() {
		public AttachmentParcel createFromParcel(Parcel source) {
			return new AttachmentParcel(source.readSerializable());
		}

		public AttachmentParcel[] newArray(int size) {
			return new AttachmentParcel[size];
		}
	};
}
