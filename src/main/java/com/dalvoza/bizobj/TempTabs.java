/*
 * Keeps two Object arrays of tabs, both empty by default, behind the Tabs accessors and moves them
 * through a Parcel in a fixed order: the signer-attachment array first, then the list array.
 */
package com.dalvoza.bizobj;

import android.os.Parcel;
import android.os.Parcelable;

public class TempTabs extends Tabs {
    //region Fields
	private Object[] signerAttachmentTabs = new Object[0];
	private Object[] listTabs = new Object[0];
	//endregion

	//region Parcelable
	public static final Parcelable.Creator<Tabs> CREATOR = new Parcelable.Creator<Tabs>() {
		@Override
		public Tabs createFromParcel(Parcel source) {
			return new TempTabs(source);
		}

		@Override
		public TempTabs[] newArray(int size) {
			return new TempTabs[size];
		}
	};

	private TempTabs(Parcel source) {
		// readArray loads the elements with this class's loader, and the two reads must stay in
		// the same order as the writes in writeToParcel.
		signerAttachmentTabs = source.readArray(getClass().getClassLoader());
		listTabs = source.readArray(getClass().getClassLoader());
	}

	public TempTabs() {
	}

	@Override
	public Object[] getSignerAttachmentTabs() {
		return signerAttachmentTabs;
	}

	@Override
	public void setSignerAttachmentTabs(Object[] signerAttachmentTabs) {
		this.signerAttachmentTabs = signerAttachmentTabs;
	}

	@Override
	public Object[] getListTabs() {
		return listTabs;
	}

	@Override
	public void setListTabs(Object[] listTabs) {
		this.listTabs = listTabs;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeArray(signerAttachmentTabs);
		dest.writeArray(listTabs);
	}
	//endregion
}
