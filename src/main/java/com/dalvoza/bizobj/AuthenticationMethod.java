/*
 * Mutable record of one authentication type with its last provider, last time and total count,
 * kept in plain fields behind getters and setters. It crosses process boundaries as an Android
 * Parcel: writeToParcel emits a version number and then the four fields, and the Parcel
 * constructor that CREATOR calls reads them back in that same order. Equality and hashing cover
 * all four fields.
 */
package com.dalvoza.bizobj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class AuthenticationMethod implements Parcelable {
	private String authenticationType;
	private String lastProvider;
	private Date lastTimestamp;
	private long totalCount;

	/**
	 * Fills the fields from a Parcel produced by writeToParcel; the reads must follow the write
	 * order exactly.
	 */
	public AuthenticationMethod(Parcel src) {
		readFromParcel(src);
	}

	public AuthenticationMethod() {
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((authenticationType == null) ? 0 : authenticationType.hashCode());
		result = prime * result + ((lastProvider == null) ? 0 : lastProvider.hashCode());
		result = prime * result + ((lastTimestamp == null) ? 0 : lastTimestamp.hashCode());
		// Folds the 64-bit count into an int by XOR of its high and low halves, so a count of 5
		// contributes 5.
		result = prime * result + (int) (totalCount ^ (totalCount >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance never equals a plain
		// AuthenticationMethod.
		if (getClass() != obj.getClass())
			return false;
		AuthenticationMethod other = (AuthenticationMethod) obj;
		if (authenticationType == null) {
			if (other.authenticationType != null)
				return false;
		} else if (!authenticationType.equals(other.authenticationType))
			return false;
		if (lastProvider == null) {
			if (other.lastProvider != null)
				return false;
		} else if (!lastProvider.equals(other.lastProvider))
			return false;
		if (lastTimestamp == null) {
			if (other.lastTimestamp != null)
				return false;
		} else if (!lastTimestamp.equals(other.lastTimestamp))
			return false;
		if (totalCount != other.totalCount)
			return false;
		return true;
	}

	public String getAuthenticationType() {
		return authenticationType;
	}

	public void setAuthenticationType(String authenticationType) {
		this.authenticationType = authenticationType;
	}

	public String getLastProvider() {
		return lastProvider;
	}

	public void setLastProvider(String lastProvider) {
		this.lastProvider = lastProvider;
	}

	public Date getLastTimestamp() {
		return lastTimestamp;
	}

	public void setLastTimestamp(Date lastTimestamp) {
		this.lastTimestamp = lastTimestamp;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	// -----------------------------------
	// Parcelable
	// -----------------------------------
	public static final Parcelable.Creator<AuthenticationMethod> CREATOR = new Parcelable.Creator<AuthenticationMethod>() {
		public AuthenticationMethod createFromParcel(Parcel in) {
			return new AuthenticationMethod(in);
		}

		public AuthenticationMethod[] newArray(int size) {
			return new AuthenticationMethod[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// readFromParcel reads the fields only when this number is zero or more.
		dest.writeInt(0); // version
		dest.writeString(authenticationType);
		dest.writeString(lastProvider);
		// The timestamp travels as epoch millis; a null lastTimestamp travels as Long.MIN_VALUE.
		dest.writeLong(lastTimestamp == null ? Long.MIN_VALUE : lastTimestamp.getTime());
		dest.writeLong(totalCount);
	}

	private void readFromParcel(Parcel in) {
		int version = in.readInt();
		// A negative version leaves every field at its default, null or 0, and reads nothing past
		// the version int.
		if (version >= 0) {
			this.authenticationType = in.readString();
			this.lastProvider = in.readString();
			long timestamp = in.readLong();
			// A real Date at exactly Long.MIN_VALUE milliseconds would also come back as null.
			this.lastTimestamp = (timestamp == Long.MIN_VALUE) ? null : new Date(timestamp);
			this.totalCount = in.readLong();
		}
	}
}
