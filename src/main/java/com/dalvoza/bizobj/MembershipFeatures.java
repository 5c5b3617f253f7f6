/*
 * Holds account feature flags, at present only whether in-person signing is allowed, and moves
 * them between components by Java serialization or as a Parcel. The parcel form is a version int
 * followed by a boolean array, and the private Parcel constructor used by CREATOR reads it back in
 * that order, so both sides must change together.
 */
package com.dalvoza.bizobj;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MembershipFeatures implements Parcelable, Serializable {
	
	private static final long serialVersionUID = -2877812054293200218L;
	
	private boolean m_AllowInPersonSigning = false;

	/**
	 * The <code>Parcelable.Creator</code> that instantiates MembershipFeatures objects.
	 * 
	 * @see Parcelable
	 */
	public static final Parcelable.Creator<MembershipFeatures> CREATOR = new Parcelable.Creator<MembershipFeatures>() {

		public MembershipFeatures createFromParcel(Parcel source) {

			return new MembershipFeatures(source);
		}

		public MembershipFeatures[] newArray(int size) {

			return new MembershipFeatures[size];
		}
	};
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false, so true yields
		// 31 + 1231 = 1262 and false yields 1268.
		result = prime * result + (m_AllowInPersonSigning ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof MembershipFeatures))
			return false;
		MembershipFeatures other = (MembershipFeatures) obj;
		if (m_AllowInPersonSigning != other.m_AllowInPersonSigning)
			return false;
		return true;
	}

	public void setAllowInPersonSigning(boolean allowInPersonSigning) {
		this.m_AllowInPersonSigning = allowInPersonSigning;
	}

	public boolean allowsInPersonSigning() {
		return m_AllowInPersonSigning;
	}
	
	public MembershipFeatures() {

	}

	private MembershipFeatures(Parcel source) {

		readFromParcel(source);
	}

	public int describeContents() {

		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(0); // Version
		dest.writeBooleanArray(new boolean[]{m_AllowInPersonSigning});
	}

	private void readFromParcel(Parcel in) {

		int version = in.readInt();

		// A negative version skips the read and leaves the flag at its default false.
		if (version >= 0) {
			// readBooleanArray needs an array the same length as the one written, here one
			// element, or the read fails.
			boolean[] values = new boolean[1];
			in.readBooleanArray(values);
			m_AllowInPersonSigning = values[0];
		}
	}
}
