/*
 * Holds a folder's ID, name, owner, type, search settings, remote envelope count, parent,
 * subfolders and envelope items, and flattens them to and from an Android Parcel. The folder
 * itself is the comparator for its items, and setItems and addOrUpdateItems re-sort the list after
 * adding. setSearchType also picks the matching order-by, so an explicit setSearchOrderBy must
 * come after it. The parent link is not written to the parcel; the Parcel constructor points each
 * subfolder it reads back at the new folder.
 */
package com.dalvoza.bizobj;

import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class TempFolder extends Folder implements Comparator<Envelope>{
	private UUID m_FolderId;
	private List<Folder> m_Subfolders;
	private List<Envelope> m_Items;
    private Type m_Type;
    private SearchType mSearchType;
    private SearchOrderBy mSearchOrderBy;
    private int mRemoteEnvelopeCount;
    private String m_Name;
    private String m_OwnerEmail;
    private String m_OwnerUserName;
    private Folder m_Parent;
    private Uri m_Uri;
	
	public TempFolder(){
		m_Subfolders = new ArrayList<Folder>();
		m_Items = new ArrayList<Envelope>();
	}

	/**
	 * Copies into new lists, but the subfolder, envelope, parent and Uri objects themselves are
	 * shared with other, so a change to one of those objects shows in both folders.
	 */
	public TempFolder(TempFolder other){
		this.m_FolderId = other.m_FolderId;
		this.m_Subfolders = new ArrayList<Folder>(other.m_Subfolders);  // TODO Apparently this doesn't do a deep copy...
		this.m_Name = other.m_Name;
		this.m_OwnerEmail = other.m_OwnerEmail;
		this.m_OwnerUserName = other.m_OwnerUserName;
		this.m_Parent = other.m_Parent;
		this.m_Type = other.m_Type;
		this.m_Items = new ArrayList<Envelope>(other.m_Items);  // TODO Apparently this doesn't do a deep copy...
        this.mSearchType = other.getSearchType();
        this.mSearchOrderBy = other.getSearchOrderBy();
        this.mRemoteEnvelopeCount = other.getRemoteEnvelopeCount();
        this.m_Uri = other.m_Uri;
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Enum fields come back from ordinals, with
	 * -1 meaning null, and the UUID is read only when its presence byte is 1.
	 */
	private TempFolder(Parcel in) {
		this();

		if(in.readByte() == 1) {
            m_FolderId = in.<ParcelUuid>readParcelable(null).getUuid();
        }

		ArrayList<Folder> subs = new ArrayList<>();
		in.readList(subs, getClass().getClassLoader());
		m_Subfolders.addAll(subs);

		// Sets each subfolder's parent to this folder, so the tree is linked again after
		// unparceling.
		for(Folder sf : m_Subfolders) {
            sf.setParent(this);
        }

		ArrayList<Envelope> envs = new ArrayList<>();
		in.readList(envs, getClass().getClassLoader());
		m_Items.addAll(envs);

		int temp = in.readInt();
		m_Type = temp == -1 ? null : Type.values()[temp];

		temp = in.readInt();
		mSearchType = temp == -1 ? null : SearchType.values()[temp];

		temp = in.readInt();
		mSearchOrderBy = temp == -1 ? null : SearchOrderBy.values()[temp];

		mRemoteEnvelopeCount = in.readInt();
		m_OwnerUserName = in.readString();
		m_OwnerEmail = in.readString();
		m_Name = in.readString();
		m_Uri = in.readParcelable(Uri.class.getClassLoader());
	}

	/**
	 * Android unparcels folders through this field, creating TempFolder instances typed as Folder.
	 */
	public static final Parcelable.Creator<Folder> CREATOR = new Parcelable.Creator<Folder>() {

		@Override
		public Folder createFromParcel(Parcel source) {
			return new TempFolder(source);
		}

		@Override
		public Folder[] newArray(int size) {
			return new TempFolder[size];
		}
	};

	@Override
	public Uri getUri() {
		return m_Uri;
	}

	@Override
	public void setUri(Uri uri) {
		m_Uri = uri;
	}

	@Override
	public UUID getID() {
		return m_FolderId;
	}

	@Override
	public void setID(UUID id) {
		m_FolderId = id;
	}

	/**
	 * Returns the live list; setSubfolders stores the caller's list itself, without copying.
	 */
	@Override
	public List<Folder> getSubfolders() {
		return m_Subfolders;
	}

	@Override
	public void setSubfolders(List<Folder> sub) {
		m_Subfolders = sub;
	}

	@Override
	public String getName() {
		return m_Name;
	}

	@Override
	public void setName(String name) {
		m_Name = name;
	}

	@Override
	public String getOwnerEmail() {
		return m_OwnerEmail;
	}

	@Override
	public void setOwnerEmail(String ownerEmail) {
		m_OwnerEmail = ownerEmail;
	}

	@Override
	public String getOwnerUserName() {
		return m_OwnerUserName;
	}

	@Override
	public void setOwnerUserName(String oun) {
		m_OwnerUserName = oun;
	}

	@Override
	public Folder getParent() {
		return m_Parent;
	}

	@Override
	public void setParent(Folder parent) {
		m_Parent = parent;
	}

	@Override
    public Type getType() {
		return m_Type;
	}

	@Override
    public void setType(Type t) {
		m_Type = t;
	}

	@Override
	public List<? extends Envelope> getItems() {
		return m_Items;
	}

	/**
	 * Keeps its own list object: it clears it, copies the given items in and sorts them with
	 * compare, so the caller's list is not retained.
	 */
	@Override
	public void setItems(List<? extends Envelope> items) {
		m_Items.clear();
		m_Items.addAll(items);
		java.util.Collections.sort(m_Items, this);
	}

    @Override
    public SearchType getSearchType() {
        return mSearchType;
    }

    /*
    Set the search type and also automatically set the search order by.
     */
    @Override
    public void setSearchType(SearchType searchType) {
        // A null searchType makes the switch throw NullPointerException. Any order-by set earlier
        // is overwritten, so a custom order-by has to be set after this call.
        mSearchType = searchType;
        switch (searchType) {
            case COMPLETED:
                mSearchOrderBy = SearchOrderBy.COMPLETED;
                break;
            case AWAITING_MY_SIGNATURE:
            case OUT_FOR_SIGNATURE:
                mSearchOrderBy = SearchOrderBy.SENT;
                break;
            default:
                mSearchOrderBy = SearchOrderBy.STATUS;
                break;
        }
    }

    @Override
    public void setSearchOrderBy(SearchOrderBy searchOrderBy) {
        mSearchOrderBy = searchOrderBy;
    }

    @Override
    public SearchOrderBy getSearchOrderBy() {
        return mSearchOrderBy;
    }

    @Override
    public void setRemoteEnvelopeCount(int remoteEnvelopeCount) {
        mRemoteEnvelopeCount = remoteEnvelopeCount;
    }

    @Override
    public int getRemoteEnvelopeCount() {
        return mRemoteEnvelopeCount;
    }

    /**
     * Removes every stored envelope equal to any in items; the list stays sorted, so no re-sort
     * follows.
     */
    @Override
	public void removeItems(Collection<? extends Envelope> items) {
		m_Items.removeAll(items);
	}

	@Override
	public void addOrUpdateItems(Collection<? extends Envelope> items) {
        // Drops null entries from the caller's collection itself through its iterator, so items
        // must support remove.
        for(Iterator<? extends Envelope> iter = items.iterator(); iter.hasNext();) {
            Envelope env = iter.next();
            if (env == null) {
                iter.remove();
            }
        }
		// Envelopes already stored that equal new ones are removed before the add, which replaces
		// stale copies instead of duplicating them.
		m_Items.removeAll(items);
		m_Items.addAll(items);
		java.util.Collections.sort(m_Items, this);
	}

	/**
	 * Both arguments must be non-null. The result is negated, so the order is descending: a later
	 * status change date gives 1 from compareTo, which becomes -1 and puts that envelope first. A
	 * missing date counts as oldest, so it sorts last. Envelopes without a template definition
	 * sort before those with one.
	 */
	@Override
	public int compare(Envelope lhs, Envelope rhs) {
		// desc flips the sign of a computed result, so newer dates and later template names come
		// first; the case where only one side has a template returns before this flip.
		int desc = -1;
		int result = 0;
		
		if(null == lhs)
		{
			throw new IllegalArgumentException("lhs must be non-null.");
		}
		if(null == rhs)
		{
			throw new IllegalArgumentException("rhs must be non-null.");
		}
		
		// sort by template name when both have one, otherwise by status change date
		if(null == lhs.getEnvelopeTemplateDefinition() || null == rhs.getEnvelopeTemplateDefinition()){
			if(null != lhs.getEnvelopeTemplateDefinition() || null != rhs.getEnvelopeTemplateDefinition()){
				// Only one side has a template: an lhs without one gives -1, so it sorts first.
				return null == lhs.getEnvelopeTemplateDefinition() ? -1 : 1;
			}
			Date ld = lhs.getStatusChangedDate();
			Date rd = rhs.getStatusChangedDate();
					
			// Two missing dates leave result at 0, so those envelopes count as equal and keep
			// their order under the stable sort.
			if(null != ld && null != rd){
				result = ld.compareTo(rd);
			}
			else if(null != ld || null != rd){
				result = null == ld ? -1 : 1;
			}
			
		}
		else{
			// Both sides have templates: names compare ignoring case, and after negation the order
			// is descending, so "Beta" comes before "alpha".
			result = lhs.getEnvelopeTemplateDefinition().getName().compareToIgnoreCase(
					rhs.getEnvelopeTemplateDefinition().getName());
		}

		return result * desc;
	}

	/**
	 * Writes the fields in the order the Parcel constructor reads them. The parent is left out,
	 * and enums are written as ordinals, with -1 for null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if(m_FolderId == null) {
            dest.writeByte((byte) 0);
        } else {
			dest.writeByte((byte) 1);
			dest.writeParcelable(new ParcelUuid(m_FolderId), 0);
		}
		dest.writeList(m_Subfolders);
		dest.writeList(m_Items);
		dest.writeInt(m_Type == null ? -1 : m_Type.ordinal());
		dest.writeInt(mSearchType == null ? -1 : mSearchType.ordinal());
		dest.writeInt(mSearchOrderBy == null ? -1 : mSearchOrderBy.ordinal());
		dest.writeInt(mRemoteEnvelopeCount);
		dest.writeString(m_OwnerUserName);
		dest.writeString(m_OwnerEmail);
		dest.writeString(m_Name);
		dest.writeParcelable(m_Uri, flags);
	}

}
