/*
 * Describes a template by UUID, name, sharing flag, password, description, last-modified date,
 * page count, its own URI, and its folder's name and URIs, with an optional Owner. A definition
 * can be copied, written to a Parcel and rebuilt through CREATOR. Equality and hashing depend only
 * on the id, so two definitions with the same UUID count as equal whatever their other fields
 * hold.
 */
package com.dalvoza.bizobj;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.UUID;

public class TemplateDefinition implements Parcelable {
	private UUID id;
	private String name;
	private boolean shared;
	private String password;
	private String description;
	private Date lastModified;
	private int pageCount;
	private Uri uri;

	private String folderName;// The display name of folder.
	private Uri folderUri;// The reference uri of folder.
	private Uri parentFolderUri;// The reference uri of parent folder.
	private Owner owner;

	public TemplateDefinition() {
	}

	/**
	 * Copies field references except owner; the Date and Uri objects are shared with the source
	 * rather than cloned, so mutating the shared Date through either definition affects both.
	 */
	public TemplateDefinition(TemplateDefinition def) {
		this.id = def.id;
		this.name = def.name;
		this.shared = def.shared;
		this.password = def.password;
		this.description = def.description;
		this.lastModified = def.lastModified;
		this.pageCount = def.pageCount;
		this.uri = def.uri;

		this.folderName = def.folderName;// The display name of folder.
		this.folderUri = def.folderUri;// The reference uri of folder.
		this.parentFolderUri = def.parentFolderUri;// the reference uri of
													// parent folder.
	}

	public TemplateDefinition(Parcel source) {
		// The id travels as its UUID string form and is parsed back with UUID.fromString.
		this.id = UUID.fromString(source.readString());
		this.name = source.readString();

		// The single shared flag travels as a one-element boolean array; readBooleanArray fills
		// this pre-sized array, so its length must match the array writeToParcel writes.
		boolean[] bools = new boolean[1];
		source.readBooleanArray(bools);
		this.shared = bools[0];

		this.password = source.readString();
		this.description = source.readString();
		long l = source.readLong();
		// -1 stands for a null date; otherwise the value is epoch milliseconds, e.g. 86400000
		// reads back as a Date one day after the epoch.
		this.lastModified = l == -1 ? null : new Date(l);
		this.pageCount = source.readInt();

		String temp = source.readString();
		// Each URI travels as its string form, or null when it is missing, and is parsed back with
		// Uri.parse.
		this.uri = temp == null ? null : Uri.parse(temp);

		this.folderName = source.readString();// The display name of folder.

		temp = source.readString();
		this.folderUri = temp == null ? null : Uri.parse(temp);// The reference
																// uri of
																// folder.

		temp = source.readString();
		this.parentFolderUri = temp == null ? null : Uri.parse(temp);// the
																		// reference
																		// uri of
																		// parent
																		// folder.
	}

	public Uri getParentFolderUri() {
		return parentFolderUri;
	}

	public void setParentFolderUri(Uri parentFolderUri) {
		this.parentFolderUri = parentFolderUri;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public Uri getFolderUri() {
		return folderUri;
	}

	public void setFolderUri(Uri folderUri) {
		this.folderUri = folderUri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public UUID getID() {
		return id;
	}

	public void setID(UUID id) {
		this.id = id;
	}

	public Owner getOwner() {
		return owner;
	}

	public void setOwner(Owner owner) {
		this.owner = owner;
	}

    @Override
    public int describeContents() {
        return 0;
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields go in the order the Parcel constructor reads them; owner is not part of the
		// parcel form.
		dest.writeString(this.id.toString());
		dest.writeString(this.name);
		dest.writeBooleanArray(new boolean[] { this.shared });
		dest.writeString(this.password);
		dest.writeString(this.description);
		dest.writeLong(this.lastModified == null ? -1 : this.lastModified
				.getTime());
		dest.writeInt(this.pageCount);
		dest.writeString(this.uri == null ? null : this.uri.toString());
		dest.writeString(this.folderName);// The display name of folder.
		dest.writeString(this.folderUri == null ? null : this.folderUri
				.toString());// The reference uri of folder.
		dest.writeString(this.parentFolderUri != null ? this.parentFolderUri
				.toString() : null);// the reference uri of parent folder.
	}

	@Override
	public boolean equals(Object obj) {

		// Starts true and can only be cleared. The same reference is equal; null or a
		// non-TemplateDefinition is not; otherwise two ids match when both are null or when
		// UUID.equals holds.
		boolean equal = true;

		if ( this == obj )
			equal &= true;
		else if (obj == null)
			equal &= false;
		else if (!(obj instanceof TemplateDefinition))
			equal &= false;
		else {
			TemplateDefinition other = (TemplateDefinition) obj;
			if (this.getID() == null) {
				if (other.getID() != null)
					equal &= false;
			} else if (!this.getID().equals(other.getID()))
				equal &= false;
		}

		return equal;
    }

	@Override
	public int hashCode() {
		// Hashes only the id, with 0 for a null id, matching equals so that equal definitions
		// always share a hash.
		return this.id == null ? 0 : this.id.hashCode();
	}

    /**
     * Non-static inner class, so creating an Owner needs an enclosing TemplateDefinition instance,
     * as in outer.new Owner(...).
     */
    public class Owner {

		private UUID userId;
		private String userName;
		private String email;// e-mail address.

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public UUID getUserId() {
			return userId;
		}

		public void setUserId(UUID userId) {
			this.userId = userId;
		}

		public Owner(String userName, String email, UUID userId) {
			this.userName = userName;
			this.email = email;
			this.userId = userId;
		}
	}

    /**
     * Rebuilds definitions through the public Parcel constructor.
     */
    public static final Parcelable.Creator<TemplateDefinition> CREATOR = new Creator<TemplateDefinition>() { @Override public TemplateDefinition createFromParcel(final Parcel source){ return new TemplateDefinition(source); } @Override public TemplateDefinition[] newArray(final int size){ return new TemplateDefinition[size]; }};
}
