/*
 * Holds an envelope's sender details, dates, status, flags, recipients, custom fields and
 * documents in memory, and flattens them to and from an Android Parcel. Recipients are re-sorted
 * by routing order whenever they are set or added. Documents carry 1-based IDs that follow their
 * list position. The no-argument constructor starts the custom fields with two default entries.
 * The list getters hand out read-only views, so changes must go through the add and delete
 * methods. writeToParcel and the private Parcel constructor must handle fields in the same order,
 * since the parcel stores no field names.
 */
package com.dalvoza.bizobj;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class TempEnvelope extends Envelope {
	private UUID m_ID;
	private Status m_Status;
	private String m_Owner;
	private String m_SenderName;
	private String m_SenderEmail;
	private String m_SenderCompany;
	private Date m_Created;
	private Date m_Sent;
	private Date m_Completed;
	private String m_Subject;
	private List<Recipient> m_Recipients;
	private List<CustomField> m_CustomFields;
	private List<Document> m_Documents;
	private String m_EmailBlurb;
	private String m_SenderUserId;
	private boolean m_AllowReassign;
	private boolean m_Asynchronous;
	private boolean m_AuthoritativeCopy;
	private boolean m_EnableWetSign;
	private boolean m_EnforceSignerVisibility;
	private String m_SigningLocation;
	private TemplateDefinition m_EnvelopeTemplateDefinition;

	/**
	 * Starts with empty recipient and document lists and two custom fields naming the app and the
	 * platform; reading from a parcel later clears and replaces these two.
	 */
	public TempEnvelope() {
		m_Recipients = new ArrayList<>();
		m_CustomFields = new ArrayList<>();

		CustomField cf_appname = new TempCustomField();
		cf_appname.setName("AppName");
		cf_appname.setValue("DocuSignIt");

		CustomField cf_platform = new TempCustomField();
		cf_platform.setName("PlatformName");
		cf_platform.setValue("Android");

		m_CustomFields.add(cf_appname);
		m_CustomFields.add(cf_platform);

		m_Documents = new ArrayList<>();
	}

	public TempEnvelope(Envelope other) {
		super(other);
	}

	@Override
	public void setID(UUID id) {
		m_ID = id;
	}

	@Override
	public UUID getID() {
		return m_ID;
	}

	@Override
	public void setStatus(Status status) {
		m_Status = status;
	}

	@Override
	public Status getStatus() {
		return m_Status;
	}

	@Override
	public void setOwner(String owner) {
		this.m_Owner = owner;
	}

	@Override
	public String getOwner() {
		return m_Owner;
	}

	@Override
	public void setSenderName(String senderName) {
		m_SenderName = senderName;
	}

	@Override
	public String getSenderName() {
		return m_SenderName;
	}

	@Override
	public void setSenderEmail(String senderEmail) {
		m_SenderEmail = senderEmail;
	}

	@Override
	public String getSenderEmail() {
		return m_SenderEmail;
	}

	@Override
	public void setSenderCompany(String senderCompany) {
		m_SenderCompany = senderCompany;
	}

	@Override
	public String getSenderCompany() {
		return m_SenderCompany;
	}

	@Override
	public void setCreated(Date created) {
		m_Created = created;
	}

	@Override
	public Date getCreated() {
		return m_Created;
	}

	@Override
	public void setSent(Date sent) {
		m_Sent = sent;
	}

	@Override
	public Date getSent() {
		return m_Sent;
	}

	@Override
	public void setCompleted(Date completed) {
		m_Completed = completed;
	}

	@Override
	public Date getCompleted() {
		return m_Completed;
	}

	@Override
	public void setSubject(String subject) {
		m_Subject = subject;
	}

	@Override
	public String getSubject() {
		return m_Subject;
	}

	/**
	 * Copies the given list, so later changes to the caller's list don't reach this envelope, then
	 * sorts the copy by routing order. If any recipient's access code check has FAILED, the status
	 * becomes AUTHFAILED; otherwise the current status is left as it was, so an earlier AUTHFAILED
	 * is not cleared here.
	 */
	@Override
	public void setRecipients(List<? extends Recipient> recipients) {
		m_Recipients = new ArrayList<>(recipients);
		sortRecipients();

		// if any of the recipients' authorization failed, we set the status to
		// AUTHFAILED
		for (Recipient recipient : getRecipients()) {
			if (recipient.getAccessCodeStatus() == Recipient.AccessCodeStatus.FAILED) {
				setStatus(Status.AUTHFAILED);
				break;
			}
		}
	}

	/**
	 * Returns a read-only view over the live list: it shows later adds and deletes, and any
	 * attempt to modify it throws UnsupportedOperationException.
	 */
	@Override
	public List<Recipient> getRecipients() {
		return Collections.unmodifiableList(m_Recipients);
	}

	/**
	 * A recipient already present by equals is rejected with false and the list is left untouched;
	 * otherwise it is appended and the whole list re-sorted, so it need not end up last.
	 */
	@Override
	public boolean addRecipient(Recipient recipient) {
		boolean retval;

		if (this.m_Recipients.contains(recipient)) {
			retval = false;
		} else {
			retval = this.m_Recipients.add(recipient);
			this.sortRecipients();
		}
		return retval;
	}

	/**
	 * Removing keeps the remaining recipients in their sorted order, so no re-sort is needed.
	 */
	@Override
	public Recipient deleteRecipient(int position) {
		return this.m_Recipients.remove(position);
	}

	@Override
	public boolean deleteRecipient(Recipient r) {
		return this.m_Recipients.remove(r);
	}

	/**
	 * Sorts ascending by routing order compared as Integer values; Collections.sort is stable, so
	 * recipients with equal order keep their relative positions. Example: orders 2, 1, 2 become 1,
	 * 2, 2, with the two 2s in their earlier order.
	 */
	@Override
	protected void sortRecipients() {
		java.util.Collections.sort(this.m_Recipients, new Comparator<Recipient>() {
			@Override
			public int compare(Recipient lhs, Recipient rhs) {
				return Integer.valueOf(lhs.getRoutingOrder()) > Integer.valueOf(rhs.getRoutingOrder()) ? 1
						: (Integer.valueOf(lhs.getRoutingOrder()).equals(Integer.valueOf(rhs.getRoutingOrder())) ? 0 : -1);
			}
		});
	}

	/**
	 * Copies the list, which also drops the two default custom fields.
	 */
	@Override
	public void setCustomFields(List<? extends CustomField> customFields) {
		m_CustomFields = new ArrayList<>(customFields);
	}

	@Override
	public List<CustomField> getCustomFields() {
		return Collections.unmodifiableList(m_CustomFields);
	}

	@Override
	public boolean addCustomField(CustomField cf) {
		return this.m_CustomFields.add(cf);
	}

	@Override
	public boolean deleteCustomField(CustomField cf) {
		return m_CustomFields.remove(cf);
	}

	@Override
	public CustomField deleteCustomField(int position) {
		return m_CustomFields.remove(position);
	}

	@Override
	public void setDocuments(List<? extends Document> documents) {
		this.m_Documents = new ArrayList<>(documents);
	}

	@Override
	public List<Document> getDocuments() {
		return Collections.unmodifiableList(m_Documents);
	}

	/**
	 * Appends and gives the document the new list size as its ID, its 1-based position: with two
	 * documents already present, the new one gets ID 3. The other documents are not renumbered.
	 */
	@Override
	public boolean addDocument(Document doc) {
		boolean ret = m_Documents.add(doc);
		doc.setID(m_Documents.size());
		return ret;
	}

	/**
	 * Inserts at pos (0 to size inclusive, else List.add throws IndexOutOfBoundsException) and
	 * renumbers every document, since all later ones shift by one. Inserting at 0 into documents
	 * 1, 2 gives IDs 1, 2, 3, with the new document as 1.
	 */
	@Override
	public boolean addDocument(int pos, Document doc) {
		m_Documents.add(pos, doc);
		renumberDocuments();
		return true;
	}

	/**
	 * Renumbers only when something was removed, closing the gap left by the deleted document.
	 */
	@Override
	public boolean deleteDocument(Document doc) {
		boolean ret = this.m_Documents.remove(doc);
		if (ret) {
			renumberDocuments();
		}
		return ret;
	}

	/**
	 * Removing shifts later documents down, so all IDs are reassigned; an out-of-range position
	 * throws before any renumbering.
	 */
	@Override
	public Document deleteDocument(int position) {
		Document removed = m_Documents.remove(position);
		renumberDocuments();
		return removed;
	}

	// Numbers the documents 1, 2, 3... in list order.
	private void renumberDocuments() {
		for (int i = 0; i < m_Documents.size(); i++) {
			m_Documents.get(i).setID(i + 1);
		}
	}

	@Override
	public void setEmailBlurb(String emailBlurb) {
		m_EmailBlurb = emailBlurb;
	}

	@Override
	public String getEmailBlurb() {
		return m_EmailBlurb;
	}

	@Override
	public String getSenderUserId() {
		return m_SenderUserId;
	}

	@Override
	public void setSenderUserId(String senderUserId) {
		m_SenderUserId = senderUserId;
	}

	@Override
	public boolean isAllowReassign() {
		return m_AllowReassign;
	}

	@Override
	public void setAllowReassign(boolean allowReassign) {
		m_AllowReassign = allowReassign;
	}

	@Override
	public boolean isAsynchronous() {
		return m_Asynchronous;
	}

	@Override
	public void setAsynchronous(boolean asynchronous) {
		m_Asynchronous = asynchronous;
	}

	@Override
	public boolean isAuthoritativeCopy() {
		return m_AuthoritativeCopy;
	}

	@Override
	public void setAuthoritativeCopy(boolean authoritativeCopy) {
		m_AuthoritativeCopy = authoritativeCopy;
	}

	@Override
	public boolean isEnableWetSign() {
		return m_EnableWetSign;
	}

	@Override
	public void setEnableWetSign(boolean enableWetSign) {
		m_EnableWetSign = enableWetSign;
	}

	@Override
	public boolean isEnforceSignerVisibility() {
		return m_EnforceSignerVisibility;
	}

	@Override
	public void setEnforceSignerVisibility(boolean enforceSignerVisibility) {
		m_EnforceSignerVisibility = enforceSignerVisibility;
	}

	@Override
	public String getSigningLocation() {
		return m_SigningLocation;
	}

	@Override
	public void setSigningLocation(String signingLocation) {
		m_SigningLocation = signingLocation;
	}

	@Override
	public TemplateDefinition getEnvelopeTemplateDefinition() {
		return m_EnvelopeTemplateDefinition;
	}

	@Override
	public void setEnvelopeTemplateDefinition(TemplateDefinition tmplDef) {
		m_EnvelopeTemplateDefinition = tmplDef;
	}

	/**
	 * Rebuilds an envelope in exactly the order writeToParcel wrote it. Calling this() first gives
	 * non-null lists. The custom fields are cleared so the two defaults don't sit beside the
	 * parceled ones. Documents and recipients are appended to the empty lists in the order read,
	 * without re-sorting and without the AUTHFAILED check of setRecipients.
	 */
	private TempEnvelope(Parcel in) {
		this();

		long temp;

		temp = in.readLong();
		// A stored -1 stands for a null date, matching writeToParcel.
		m_Completed = temp == -1 ? null : new Date(temp);

		temp = in.readLong();
		m_Created = temp == -1 ? null : new Date(temp);

		ArrayList<CustomField> cfs = new ArrayList<>();
		in.readList(cfs, getClass().getClassLoader());
		m_CustomFields.clear();
		m_CustomFields.addAll(cfs);

		ArrayList<Document> docs = new ArrayList<>();
		in.readList(docs, getClass().getClassLoader());
		m_Documents.addAll(docs);

		m_EmailBlurb = in.readString();

		// A presence byte of 1 means a ParcelUuid follows; 0 leaves the ID null.
		if (in.readByte() == 1) {
			m_ID = in.<ParcelUuid> readParcelable(null).getUuid();
		}

		m_Owner = in.readString();

		ArrayList<Recipient> recips = new ArrayList<>();
		in.readList(recips, getClass().getClassLoader());
		m_Recipients.addAll(recips);

		m_SenderCompany = in.readString();
		m_SenderEmail = in.readString();
		m_SenderName = in.readString();
		m_SenderUserId = in.readString();

		temp = in.readLong();
		m_Sent = temp == -1 ? null : new Date(temp);

		// The status comes back from its ordinal, with -1 for null, so writer and reader must
		// share the same Status constant order.
		temp = in.readInt();
		m_Status = temp == -1 ? null : Status.values()[(int) temp];

		m_Subject = in.readString();
		m_EnvelopeTemplateDefinition = in.readParcelable(getClass().getClassLoader());
	}

	/**
	 * Android builds envelopes from parcels through this field; newArray supplies TempEnvelope
	 * arrays typed as Envelope.
	 */
	public static final Parcelable.Creator<Envelope> CREATOR = new Parcelable.Creator<Envelope>() {
		@Override
		public Envelope createFromParcel(Parcel source) {
			return new TempEnvelope(source);
		}

		@Override
		public Envelope[] newArray(int size) {
			return new TempEnvelope[size];
		}
	};

	/**
	 * The field order here is the parcel's format and must match the Parcel constructor step for
	 * step. Null dates and a null status are written as -1, and the ID is preceded by a presence
	 * byte.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(m_Completed == null ? -1 : m_Completed.getTime());
		dest.writeLong(m_Created == null ? -1 : m_Created.getTime());
		dest.writeList(m_CustomFields);
		dest.writeList(m_Documents);
		dest.writeString(m_EmailBlurb);

		if (m_ID == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeParcelable(new ParcelUuid(m_ID), 0);
		}

		dest.writeString(m_Owner);
		dest.writeList(m_Recipients);
		dest.writeString(m_SenderCompany);
		dest.writeString(m_SenderEmail);
		dest.writeString(m_SenderName);
		dest.writeString(m_SenderUserId);
		dest.writeLong(m_Sent == null ? -1 : m_Sent.getTime());
		dest.writeInt(m_Status == null ? -1 : m_Status.ordinal());
		dest.writeString(m_Subject);
		dest.writeParcelable(m_EnvelopeTemplateDefinition, 0);
	}
}
