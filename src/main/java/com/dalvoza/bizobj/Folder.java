/*
 * Abstract Parcelable model of a folder of envelopes that holds no state itself. Subclasses keep
 * its ID, kind, search filter and sort order, owner details, place in a parent/subfolder tree,
 * envelope items, remote envelope count and Uri. They must also supply writeToParcel and a
 * CREATOR, since describeContents is the only body written here.
 */
package com.dalvoza.bizobj;

import android.net.Uri;
import android.os.Parcelable;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public abstract class Folder implements Parcelable {

	public abstract UUID getID();

	public abstract void setID(UUID id);

	public enum Type {
		NORMAL, INBOX, SENTITEMS, DRAFT, RECYCLEBIN;
	}

	public abstract Type getType();

	public abstract void setType(Type type);

	public enum SearchType {
		ALL, AWAITING_MY_SIGNATURE, HOSTED_SIGNING, OUT_FOR_SIGNATURE, CANCELED, COMPLETED, DRAFTS;
	}

	public abstract SearchType getSearchType();

	public abstract void setSearchType(SearchType type);

	public enum SearchOrderBy {
		ACTION_REQUIRED, CREATED, COMPLETED, SENT, SIGNER_LIST, STATUS, SUBJECT;
	}

	public abstract void setSearchOrderBy(SearchOrderBy order);

	public abstract SearchOrderBy getSearchOrderBy();

	public abstract String getName();

	public abstract void setName(String name);

	public abstract Folder getParent();

	public abstract void setParent(Folder parent);

	public abstract List<Folder> getSubfolders();

	public abstract void setSubfolders(List<Folder> subfolders);

	/**
	 * The wildcard lets a subclass keep a list of any Envelope subtype, while callers reading it
	 * can only treat the elements as Envelope.
	 */
	public abstract List<? extends Envelope> getItems();

	public abstract void setItems(List<? extends Envelope> items);

	public abstract String getOwnerEmail();

	public abstract void setOwnerEmail(String ownerEmail);

	public abstract String getOwnerUserName();

	public abstract void setOwnerUserName(String ownerUserName);

	public abstract int getRemoteEnvelopeCount();

	public abstract void setRemoteEnvelopeCount(int remoteEnvelopeCount);

	public abstract void addOrUpdateItems(Collection<? extends Envelope> itemsToAdd);

	public abstract void removeItems(Collection<? extends Envelope> itemsToRemove);

	public abstract Uri getUri();

	public abstract void setUri(Uri uri);

	@Override
	public int describeContents() {
		return 0;
	}
}
