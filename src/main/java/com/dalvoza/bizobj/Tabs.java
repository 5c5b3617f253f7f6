/*
 * Abstract Parcelable holder for arrays of list tabs and signer attachment tabs. Its equals
 * compares only whether each array is null and, if not, its length, never the elements.
 */
package com.dalvoza.bizobj;

import android.os.Parcelable;

public abstract class Tabs implements Parcelable {

	public abstract void setListTabs(Object[] listTabs);

	public abstract Object[] getListTabs();

	public abstract void setSignerAttachmentTabs(Object[] signerAttachmentTabs);

	public abstract Object[] getSignerAttachmentTabs();

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Tabs) {
			Tabs tabs = (Tabs) o;
			// For example, two Tabs with three list tabs each and no attachment arrays are equal
			// even if the tabs themselves differ.
			if ((getListTabs() == null) ? tabs.getListTabs() == null : tabs.getListTabs() != null && getListTabs().length == tabs.getListTabs().length) {
				if ((getSignerAttachmentTabs() == null) ? tabs.getSignerAttachmentTabs() == null : tabs.getSignerAttachmentTabs() != null && getSignerAttachmentTabs().length == tabs.getSignerAttachmentTabs().length) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
