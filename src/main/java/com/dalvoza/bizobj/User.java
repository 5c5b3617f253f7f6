/*
 * Represents an account user: identity (email, names, account and user UUIDs), password,
 * membership features, optional social login info and flags, plus a handle to a per-user database
 * looked up by name. The object can cross process boundaries as a Parcelable and be persisted
 * through Java serialization. Both paths rebuild the transient database handle through
 * initializeDB after the fields are restored, and getDBSession and invalidate use that handle.
 * Equality and hashing depend only on the user UUID. The nested SocialInfo pairs a social provider
 * with an identifier and parcels itself with a leading version int.
 */
package com.dalvoza.bizobj;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.db.DaoSession;
import com.dalvoza.db.DocuSignDB;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.UUID;

public class User implements Parcelable, Serializable {
	private static final long serialVersionUID = -2034628861010422281L;
	
	private String m_Email;
	private String m_AccountName;
	private UUID m_AccountID;
	private String m_AccountIDInt;
	private String m_UserName;
	private UUID m_UserID;
	
	/**
	 * Name passed to DocuSignDB.get to locate this user's database; unlike the handle, it is
	 * parcelled and serialized.
	 */
	private String mDBName;
        
    private String m_BaseUrl;
    /**
     * Transient, so Java serialization skips it; it is assigned only in initializeDB, which runs
     * after parcel or stream deserialization.
     */
    private transient DocuSignDB mDB;

	// !! When adding new member variables, make sure to change
	// the Parcel interface
	private String m_Password;
	private MembershipFeatures m_MembershipFeatures;
	private SocialInfo m_SocialInfo;

    private String mGCMId;
    private boolean m_IsNewUser;
    private boolean m_IsAwaitingActivation;
    
	/**
	 * Social login pairing of a provider name with a provider-specific identifier. Equality and
	 * hash cover both fields, and equals accepts subclasses through instanceof.
	 */
	public static class SocialInfo implements Parcelable, Serializable {
		private static final long serialVersionUID = 7759768725126348325L;

		private String m_SocialIdentifier;
		private String m_SocialProvider;

		public SocialInfo(String socialProvider, String socialIdentifier) {
			m_SocialProvider = socialProvider;
			m_SocialIdentifier = socialIdentifier;
		}

		private SocialInfo(Parcel p) {
			this.readFromParcel(p);
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
					* result
					+ ((m_SocialIdentifier == null) ? 0 : m_SocialIdentifier
							.hashCode());
			result = prime
					* result
					+ ((m_SocialProvider == null) ? 0 : m_SocialProvider
							.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof SocialInfo))
				return false;
			SocialInfo other = (SocialInfo) obj;
			if (m_SocialIdentifier == null) {
				if (other.m_SocialIdentifier != null)
					return false;
			} else if (!m_SocialIdentifier.equals(other.m_SocialIdentifier))
				return false;
			if (m_SocialProvider == null) {
				if (other.m_SocialProvider != null)
					return false;
			} else if (!m_SocialProvider.equals(other.m_SocialProvider))
				return false;
			return true;
		}

		public void setSocialProvider(String socialProvider) {
			this.m_SocialProvider = socialProvider;
		}

		public String getSocialProvider() {
			return this.m_SocialProvider;
		}

		public void setSocialIdentifier(String socialIdentifier) {
			this.m_SocialIdentifier = socialIdentifier;
		}

		public String getSocialIdentifier() {
			return this.m_SocialIdentifier;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Version
			dest.writeInt(0);
			
			// The identifier precedes the provider, and readFromParcel reads them in that same
			// order.
			dest.writeString(m_SocialIdentifier);
			dest.writeString(m_SocialProvider);
		}

		private void readFromParcel(Parcel p) {
			int version = p.readInt();
			// Any non-negative version is read the same way; a negative one leaves both fields
			// null.
			if(version >= 0) {
				m_SocialIdentifier = p.readString();
				m_SocialProvider = p.readString();
			}
		}

		public static final Parcelable.Creator<SocialInfo> CREATOR = new Parcelable.Creator<SocialInfo>() {
			@Override
			public SocialInfo createFromParcel(Parcel source) {
				return new SocialInfo(source);
			}

			@Override
			public SocialInfo[] newArray(int size) {
				return new SocialInfo[size];
			}
		};
	}

    // User object constructor
	public User(String email, String password, String accountName,
			UUID accountID, String userName, UUID userID,
			boolean isAwaitingActivation) {
	    this(email, password, accountName, accountID, userName, userID, isAwaitingActivation, null);
	}

    // User object constructor
	public User(String email, String password, String accountName,
			UUID accountID, String userName, UUID userID,
			boolean isAwaitingActivation, SocialInfo socialInfo) {
 
		// Every user built through these constructors starts with a fresh MembershipFeatures
		// rather than null.
		this.m_MembershipFeatures = new MembershipFeatures();

		m_Email = email;
		m_Password = password;
		m_AccountName = accountName;
		m_AccountID = accountID;
		m_UserName = userName;
		m_UserID = userID;
		m_IsAwaitingActivation = isAwaitingActivation;
		m_SocialInfo = socialInfo;
	}

	/**
	 * Used only by CREATOR; besides restoring the fields, this also opens the database handle from
	 * the stored name.
	 */
	private User(Parcel p) {
		readFromParcel(p);
	}

	public String getEmail() {
		return m_Email;
	}

	public String getAccountName() {
		return m_AccountName;
	}

	public UUID getAccountID() {
		return m_AccountID;
	}

    public String getAccountIdInt() {
        return m_AccountIDInt;
    }
    
	public String getUserName() {
		return m_UserName;
	}

	public UUID getUserID() {
		return m_UserID;
	}
	
    public String getBaseUrl() {
        return m_BaseUrl;
    }

	public void setEmail(String email) {
		m_Email = email;
	}

	public void setAccountName(String accountName) {
		m_AccountName = accountName;
	}

	public void setAccountID(UUID accountID) {
		m_AccountID = accountID;
	}

    public void setAccountIDInt(String accountIDInt) {
         m_AccountIDInt = accountIDInt;
    }
    
    public void setUserName(String userName) {
		m_UserName = userName;
	}
    public void setUserID(UUID userID) { 
    	m_UserID = userID;
    }
    
    public void setBaseUrl(String url) {
    	m_BaseUrl = url;
    }
    
	public String getPassword() {
		return m_Password;
	}

	public void setPassword(String password) {
		m_Password = password;
	}


    public String getGCMId() {
        return mGCMId;
    }
    
    public void setGCMId(String GCMId) {
        mGCMId = GCMId;
    }

	/**
	 * Checks only the six fields the constructors take; base URL, integer account ID, GCM ID and
	 * social info are not required.
	 */
	public boolean isComplete() {
		return m_Email != null && m_Password != null && m_AccountName != null
				&& m_AccountID != null && m_UserName != null
				&& m_UserID != null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((m_UserID == null) ? 0 : m_UserID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof User))
			return false;
		User other = (User) obj;
		
		// A null user ID makes this object unequal to everything except itself, since identity is
		// checked first. Email and all other fields are ignored.
		if (m_UserID == null || !m_UserID.equals(other.m_UserID))
		    return false;

		return true;
	}

	public void setMembershipFeatures(MembershipFeatures membershipFeatures) {
		this.m_MembershipFeatures = membershipFeatures;
	}

	public MembershipFeatures getMembershipFeatures() {
		return this.m_MembershipFeatures;
	}
	
	public void setAwaitingActivation(boolean isAwaitingActivation) {
	    m_IsAwaitingActivation = isAwaitingActivation;
	}
	
	public boolean isAwaitingActivation() {
	    return m_IsAwaitingActivation;
	}
	
	public void setSocialInfo(SocialInfo socialInfo) {
		this.m_SocialInfo = socialInfo;
	}
	public SocialInfo getSocialInfo() {
		return this.m_SocialInfo;
	}


    public boolean isNewUser() {
        return m_IsNewUser;
    }

    public void setIsNewUser(boolean isNewUser) {
        m_IsNewUser = isNewUser;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The UUID is split into its two 64-bit halves, most significant first, and rebuilt in
		// that order by readFromParcel. Every write below must match the reads position for
		// position.
		dest.writeLong(m_AccountID.getMostSignificantBits());
		dest.writeLong(m_AccountID.getLeastSignificantBits());
		dest.writeString(m_AccountIDInt);
		dest.writeString(m_AccountName);
                dest.writeString(m_BaseUrl);
		dest.writeString(m_Email);
		// Booleans go out as one-element arrays; the reader takes element 0 of the array it
		// recreates.
		dest.writeBooleanArray(new boolean[] { m_IsAwaitingActivation });
		// Nested parcelables are written with their class name, so readParcelable can recreate
		// them with the class loader given on the read side.
		dest.writeParcelable(m_MembershipFeatures, 0);
		dest.writeString(m_Password);
		dest.writeParcelable(m_SocialInfo, 0);
		dest.writeLong(m_UserID.getMostSignificantBits());
		dest.writeLong(m_UserID.getLeastSignificantBits());
		dest.writeString(m_UserName);
		dest.writeBooleanArray(new boolean[] { m_IsNewUser });
        dest.writeString(mGCMId);
        // The database name goes last; readFromParcel reads it last and then opens the database.
        dest.writeString(mDBName);
	}

	private void readFromParcel(Parcel p) {
		m_AccountID = new UUID(p.readLong(), p.readLong());
		m_AccountIDInt = p.readString();
		m_AccountName = p.readString();
		m_BaseUrl = p.readString();
		m_Email = p.readString();
		m_IsAwaitingActivation = p.createBooleanArray()[0];
		m_MembershipFeatures = p.readParcelable(MembershipFeatures.class
				.getClassLoader());
		m_Password = p.readString();
		m_SocialInfo = p.readParcelable(SocialInfo.class.getClassLoader());
		m_UserID = new UUID(p.readLong(), p.readLong());
		m_UserName = p.readString();
		m_IsNewUser = p.createBooleanArray()[0];
        mGCMId = p.readString();
		mDBName = p.readString();
		// Must follow the read of mDBName, because the lookup uses that name.
		initializeDB();
	}
	
    private void initializeDB() {
        mDB = DocuSignDB.get(mDBName);
    }
	
	public DaoSession getDBSession() throws DataProviderException {
	    return mDB.getSession();
	}
	
	public void invalidate() {
	    mDB.delete();
	}

    /**
     * Builds a signer through which the user signs their own envelope: routing order 1, this
     * user's email, name and ID, with auto-navigation on. The recipient ID is one past the
     * envelope's current recipient count, so an envelope with 2 recipients yields "3". The
     * recipient is returned, not added to the envelope.
     */
    public Recipient buildSelfSignRecipient(Envelope env) {
        TempRecipient recipient = new TempRecipient();
        recipient.setType(Recipient.Type.Signer);
        recipient.setRoutingOrder(1);
        recipient.setEmail(getEmail());
        recipient.setName(getUserName());
        recipient.setAutoNavigation(true);
        recipient.setUserId(getUserID().toString());
        recipient.setRecipientId(Integer.toString(env.getRecipients().size() + 1));
        return recipient;
    }
	
    private void readObject(ObjectInputStream stream)
         throws IOException, ClassNotFoundException {
       // defaultReadObject restores the non-transient fields, including mDBName, which
       // initializeDB then uses to reopen the transient handle.
       stream.defaultReadObject();
       initializeDB();
    }
    
	/**
	 * Parcelable entry point; unparcelling goes through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
