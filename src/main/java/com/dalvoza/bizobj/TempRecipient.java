/*
 * Holds every recipient attribute in its own fields and implements the Recipient getters and
 * setters directly over them, so a recipient can be edited in memory. An instance is built empty,
 * copied from another Recipient, or rebuilt from a Parcel through CREATOR. writeToParcel and the
 * private Parcel constructor must handle the same fields in the same order, because a Parcel holds
 * no field names and each read takes the next value written.
 */
package com.dalvoza.bizobj;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/** Recipient still in progress of editing. */
public class TempRecipient extends Recipient {
	//region Fields
	private String m_ClientUserId;
	private String m_RecipientId;

	private String m_UserName;
	private String m_Email;
	private String m_HostName;
	private String m_HostEmail;
	private String m_UserId;
	private Type m_Type;
	private String m_AccessCode;
	private AccessCodeStatus m_AccessCodeStatus;
	private int m_RoutingOrder;
	private String m_Note;
	private String m_RoleName;
	private boolean m_RequireIDLookup;
	private boolean m_AutoNavigation;
	private boolean m_TemplateLocked;
	private boolean m_TemplateRequired;
	private boolean m_TemplateAccessCodeRequired;
	private boolean m_NameFinal;
	private boolean m_EmailFinal;

	private Status m_Status;
	private Date m_Sent;
	private Date m_Delivered;
	private Date m_Signed;
	private Date m_Declined;
	private Tabs m_Tabs;
	//endregion

	public TempRecipient() {
	}

	/**
	 * Copies the editable recipient fields from the given recipient; status, the four dates,
	 * access-code status and the name and email final flags keep their defaults of null or false.
	 */
	public TempRecipient(Recipient recipient) {
		m_ClientUserId = recipient.getClientUserId();
		m_UserName = recipient.getName();
		m_Email = recipient.getEmail();
		m_HostName = recipient.getHostName();
		m_HostEmail = recipient.getHostEmail();
		m_UserId = recipient.getUserId();
		m_Type = recipient.getType();
		m_AccessCode = recipient.getAccessCode();
		m_RequireIDLookup = recipient.isRequireIDLookup();
		m_RoutingOrder = recipient.getRoutingOrder();
		m_AutoNavigation = recipient.isAutoNavigation();
		m_Note = recipient.getNote();
		m_RoleName = recipient.getRoleName();
		m_TemplateLocked = recipient.isTemplateLocked();
		m_TemplateRequired = recipient.isTemplateRequired();
		m_TemplateAccessCodeRequired = recipient.isTemplateAccessCodeRequired();
		m_ClientUserId = recipient.getClientUserId();
		m_RecipientId = recipient.getRecipientId();

		// Stores whatever Tabs object the source's getTabs returns, without copying it here, so
		// changes made through that object are seen by both recipients.
		m_Tabs = recipient.getTabs();
	}

	//region Parcelable
	public static final Parcelable.Creator<Recipient> CREATOR = new Creator<Recipient>() {
		@Override
		public Recipient createFromParcel(final Parcel source) {
			return new TempRecipient(source);
		}

		@Override
		public Recipient[] newArray(final int size) {
			return new TempRecipient[size];
		}
	};

	/**
	 * Only CREATOR calls this, and it consumes values in exactly the order writeToParcel produced
	 * them.
	 */
	private TempRecipient(Parcel in) {
		m_ClientUserId = in.readString();
		m_RecipientId = in.readString();
		m_UserName = in.readString();
		m_Email = in.readString();
		m_HostName = in.readString();
		m_HostEmail = in.readString();
		m_UserId = in.readString();
		int temp = in.readInt();
		// -1 marks a null type; any other value is an ordinal, so values()[ordinal] relies on the
		// enum's constants keeping their order between writing and reading, e.g. ordinal 2 maps
		// back to the third constant.
		m_Type = temp == -1 ? null : Type.values()[temp];
		m_AccessCode = in.readString();
		m_RoutingOrder = in.readInt();
		m_Note = in.readString();
		m_RoleName = in.readString();

		// The array written by writeToParcel has seven entries, and indices 0 to 6 map to the
		// flags in the written order, so adding a flag means changing both sides together.
		boolean[] bools = in.createBooleanArray();
		m_RequireIDLookup = bools[0];
		m_AutoNavigation = bools[1];
		m_TemplateLocked = bools[2];
		m_TemplateRequired = bools[3];
		m_TemplateAccessCodeRequired = bools[4];
		m_NameFinal = bools[5];
		m_EmailFinal = bools[6];

		temp = in.readInt();
		m_Status = temp == -1 ? null : Status.values()[temp];
		// Each date is its epoch milliseconds or -1 for null, e.g. a Date whose getTime is 1500 is
		// written as 1500 and read back as new Date(1500), while -1 leaves the field null.
		long date = in.readLong();
		if (date != -1) {
			m_Sent = new Date(date);
		}
		date = in.readLong();
		if (date != -1) {
			m_Delivered = new Date(date);
		}
		date = in.readLong();
		if (date != -1) {
			m_Signed = new Date(date);
		}
		date = in.readLong();
		if (date != -1) {
			m_Declined = new Date(date);
		}
		// Reading with the Tabs class loader lets the concrete Parcelable subclass recorded in the
		// parcel be loaded.
		m_Tabs = in.readParcelable(Tabs.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(m_ClientUserId);
		dest.writeString(m_RecipientId);
		dest.writeString(m_UserName);
		dest.writeString(m_Email);
		dest.writeString(m_HostName);
		dest.writeString(m_HostEmail);
		dest.writeString(m_UserId);
		// Null is written as -1 so it cannot collide with an ordinal, since ordinals start at 0.
		dest.writeInt(m_Type == null ? -1 : m_Type.ordinal());
		dest.writeString(m_AccessCode);
		dest.writeInt(m_RoutingOrder);
		dest.writeString(m_Note);
		dest.writeString(m_RoleName);

		dest.writeBooleanArray(new boolean[] {
			m_RequireIDLookup,
			m_AutoNavigation,
			m_TemplateLocked,
			m_TemplateRequired,
			m_TemplateAccessCodeRequired,
			m_NameFinal,
			m_EmailFinal
		});

		dest.writeInt(m_Status == null ? -1 : m_Status.ordinal());
		dest.writeLong(m_Sent != null ? m_Sent.getTime() : -1);
		dest.writeLong(m_Delivered != null ? m_Delivered.getTime() : -1);
		dest.writeLong(m_Signed != null ? m_Signed.getTime() : -1);
		dest.writeLong(m_Declined != null ? m_Declined.getTime() : -1);
		// A null m_Tabs is written as a null marker and readParcelable returns null for it.
		dest.writeParcelable(m_Tabs, 0);
	}

	@Override
	public void setClientUserId(String clientUserId) {
		m_ClientUserId = clientUserId;
	}

	@Override
	public String getClientUserId() {
		return m_ClientUserId;
	}

	@Override
	public String getRecipientId() {
		return m_RecipientId;
	}

	@Override
	public void setRecipientId(String recipientId) {
		m_RecipientId = recipientId;
	}

	@Override
	public void setName(String userName) {
		m_UserName = userName;
	}

	@Override
	public String getName() {
		// Never returns null: an unset name reads as an empty string, unlike the other string
		// getters, which return the stored value as is.
		return m_UserName != null ? m_UserName : "";
	}

	@Override
	public void setEmail(String email) {
		m_Email = email;
	}

	@Override
	public String getEmail() {
		return m_Email;
	}

	@Override
	public String getHostEmail() {
		return m_HostEmail;
	}

	@Override
	public void setHostEmail(String hostEmail) {
		m_HostEmail = hostEmail;
	}

	@Override
	public String getHostName() {
		return m_HostName;
	}

	@Override
	public void setHostName(String hostName) {
		m_HostName = hostName;
	}

	@Override
	public void setType(Type type) {
		m_Type = type;
	}

	@Override
	public Type getType() {
		return m_Type;
	}

	@Override
	public void setAccessCode(String accessCode) {
		m_AccessCode = accessCode;
	}

	@Override
	public String getAccessCode() {
		return m_AccessCode;
	}

	@Override
	public AccessCodeStatus getAccessCodeStatus() {
		return m_AccessCodeStatus;
	}

	@Override
	public void setAccessCodeStatus(AccessCodeStatus accessCodeStatus) {
		m_AccessCodeStatus = accessCodeStatus;
	}

	@Override
	public void setRequireIDLookup(boolean requireIDLookup) {
		m_RequireIDLookup = requireIDLookup;
	}

	@Override
	public boolean isRequireIDLookup() {
		return m_RequireIDLookup;
	}

	@Override
	public void setRoutingOrder(int routingOrder) {
		m_RoutingOrder = routingOrder;
	}

	@Override
	public int getRoutingOrder() {
		return m_RoutingOrder;
	}

	@Override
	public void setAutoNavigation(boolean autoNavigation) {
		m_AutoNavigation = autoNavigation;
	}

	@Override
	public boolean isAutoNavigation() {
		return m_AutoNavigation;
	}

	@Override
	public void setNote(String note) {
		m_Note = note;
	}

	@Override
	public String getNote() {
		return m_Note;
	}

	@Override
	public void setRoleName(String roleName) {
		m_RoleName = roleName;
	}

	@Override
	public String getRoleName() {
		return m_RoleName;
	}

	@Override
	public void setTemplateLocked(boolean templateLocked) {
		m_TemplateLocked = templateLocked;
	}

	@Override
	public boolean isTemplateLocked() {
		return m_TemplateLocked;
	}

	@Override
	public void setTemplateRequired(boolean templateRequired) {
		m_TemplateRequired = templateRequired;
	}

	@Override
	public boolean isTemplateRequired() {
		return m_TemplateRequired;
	}

	@Override
	public void setTemplateAccessCodeRequired(boolean templateAccessCodeRequired) {
		m_TemplateAccessCodeRequired = templateAccessCodeRequired;
	}

	@Override
	public boolean isTemplateAccessCodeRequired() {
		return m_TemplateAccessCodeRequired;
	}

	@Override
	public Status getStatus() {
		return m_Status;
	}

	@Override
	public void setStatus(Status status) {
		m_Status = status;
	}

	@Override
	public Date getSigned() {
		return m_Signed;
	}

	@Override
	public void setSigned(Date signed) {
		m_Signed = signed;
	}

	@Override
	public Date getDeclined() {
		return m_Declined;
	}

	@Override
	public void setDeclined(Date declined) {
		m_Declined = declined;
	}

	@Override
	public Date getSent() {
		return m_Sent;
	}

	@Override
	public void setSent(Date sent) {
		m_Sent = sent;
	}

	@Override
	public Date getDelivered() {
		return m_Delivered;
	}

	@Override
	public void setDelivered(Date delivered) {
		m_Delivered = delivered;
	}

	@Override
	public String getUserId() {
		return m_UserId;
	}

	@Override
	public void setUserId(String userId) {
		m_UserId = userId;
	}

	@Override
	public Tabs getTabs() {
		return m_Tabs;
	}

	@Override
	public void setTabs(Tabs tabs) {
		m_Tabs = tabs;
	}

	@Override
	public boolean isNameFinal() {
		return m_NameFinal;
	}

	@Override
	public void setNameFinal(boolean isFinal) {
		m_NameFinal = isFinal;
	}

	@Override
	public boolean isEmailFinal() {
		return m_EmailFinal;
	}

	@Override
	public void setEmailFinal(boolean isFinal) {
		m_EmailFinal = isFinal;
	}

	//endregion
}
