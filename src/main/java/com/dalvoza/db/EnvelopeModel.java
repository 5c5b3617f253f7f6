/*
 * Persists one envelope as a greenDAO entity row and adapts it to the business Envelope type.
 * Scalar columns live in plain fields, while custom fields, documents, recipients and folder joins
 * are to-many relations that are queried by this row's id on first access, then cached, and can
 * only be reached once __setDaoSession has attached a session. createAndInsert finds or creates
 * the row for an Envelope by its UUID string, and setEnvelope copies the Envelope in, writes the
 * row, then inserts child rows with the row id as foreign key. getEnvelope returns a cached
 * DBEnvelope whose accessors read and write this model, with child-list edits going straight to
 * the DAOs and to the cached relation lists. Parceling sends only the database name and id when
 * the row is attached, and a full column copy otherwise.
 */
package com.dalvoza.db;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dalvoza.bizobj.CustomField;
import com.dalvoza.bizobj.Document;
import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.Recipient;
import com.dalvoza.bizobj.TemplateDefinition;
import com.dalvoza.dataaccess.DataProviderException;

import de.greenrobot.dao.DaoException;

import java.io.IOException;
import java.util.AbstractList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Entity for the envelope table. Instances loaded or inserted through a DaoSession are attached
 * and can resolve relations and call delete, update and refresh; instances built with new, or read
 * from a detached parcel, are not.
 */
public class EnvelopeModel implements android.os.Parcelable {

    /**
     * Primary key, null until the row is inserted. setEnvelope uses it to choose between update
     * and insert, each relation query filters on it, and the attached parcel form writes it as the
     * only column.
     */
    private Long id;
    private Boolean allowReassign;
    private Boolean asynchronous;
    private Boolean authoritativeCopy;
    private String certificateUri;
    private java.util.Date completedDateTime;
    private java.util.Date createdDateTime;
    private String customFieldsUri;
    private java.util.Date declinedDateTime;
    private java.util.Date deletedDateTime;
    private java.util.Date deliveredDateTime;
    private String documentsCombinedUri;
    private String documentsUri;
    private String emailBlurb;
    private String emailSubject;
    private Boolean enableWetSign;
    private Boolean enforceSignerVisibility;
    /**
     * UUID of the envelope in string form. createOrLookup matches rows on it, and DBEnvelope.getID
     * parses it back into a UUID.
     */
    private String envelopeId;
    private String envelopeUri;
    private String notificationUri;
    private String ownerName;
    private String recipientsUri;
    private String senderCompany;
    private String senderEmail;
    private String senderName;
    private String senderUserId;
    private java.util.Date sentDateTime;
    private String signingLocation;
    /**
     * Holds the ordinal() of the Envelope status enum as written by setEnvelope, or null when the
     * envelope had no status. Because ordinals follow declaration order, reordering that enum
     * changes which status an already stored number reads back as.
     */
    private Integer status;
    private java.util.Date statusChangedDateTime;
    private java.util.Date voidedDateTime;
    private String voidedReason;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EnvelopeModelDao myDao;

    /**
     * Cached relation lists; null means not loaded yet. The getters fill them once and the reset
     * methods clear them, so edits made to a returned list are seen by later getters until the
     * next reset.
     */
    private List<CustomFieldModel> customfields;
    private List<DocumentModel> documents;
    private List<RecipientModel> recipients;
    private List<EnvelopeFolderJoin> folders;

    /**
     * Adapter built lazily by getEnvelope and reused, so every caller of getEnvelope on this model
     * shares one DBEnvelope and its cached wrapper lists.
     */
    private DBEnvelope m_Envelope;

    /**
     * Leaves every column null, including id, so the result is unsaved and detached;
     * createOrLookup and the detached branch of the parcel creator start from this.
     */
    public EnvelopeModel() {
    }

    public EnvelopeModel(Long id) {
        this.id = id;
    }

    /**
     * Sets every column at once, with the parameters in the same order as the fields are declared.
     */
    public EnvelopeModel(Long id, Boolean allowReassign, Boolean asynchronous, Boolean authoritativeCopy, String certificateUri, java.util.Date completedDateTime, java.util.Date createdDateTime, String customFieldsUri, java.util.Date declinedDateTime, java.util.Date deletedDateTime, java.util.Date deliveredDateTime, String documentsCombinedUri, String documentsUri, String emailBlurb, String emailSubject, Boolean enableWetSign, Boolean enforceSignerVisibility, String envelopeId, String envelopeUri, String notificationUri, String ownerName, String recipientsUri, String senderCompany, String senderEmail, String senderName, String senderUserId, java.util.Date sentDateTime, String signingLocation, Integer status, java.util.Date statusChangedDateTime, java.util.Date voidedDateTime, String voidedReason) {
        this.id = id;
        this.allowReassign = allowReassign;
        this.asynchronous = asynchronous;
        this.authoritativeCopy = authoritativeCopy;
        this.certificateUri = certificateUri;
        this.completedDateTime = completedDateTime;
        this.createdDateTime = createdDateTime;
        this.customFieldsUri = customFieldsUri;
        this.declinedDateTime = declinedDateTime;
        this.deletedDateTime = deletedDateTime;
        this.deliveredDateTime = deliveredDateTime;
        this.documentsCombinedUri = documentsCombinedUri;
        this.documentsUri = documentsUri;
        this.emailBlurb = emailBlurb;
        this.emailSubject = emailSubject;
        this.enableWetSign = enableWetSign;
        this.enforceSignerVisibility = enforceSignerVisibility;
        this.envelopeId = envelopeId;
        this.envelopeUri = envelopeUri;
        this.notificationUri = notificationUri;
        this.ownerName = ownerName;
        this.recipientsUri = recipientsUri;
        this.senderCompany = senderCompany;
        this.senderEmail = senderEmail;
        this.senderName = senderName;
        this.senderUserId = senderUserId;
        this.sentDateTime = sentDateTime;
        this.signingLocation = signingLocation;
        this.status = status;
        this.statusChangedDateTime = statusChangedDateTime;
        this.voidedDateTime = voidedDateTime;
        this.voidedReason = voidedReason;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: both the session and myDao become null, so relation
        // getters and delete, update and refresh throw from then on.
        this.daoSession = daoSession;
        // myDao is derived from the session rather than set separately, so the two always agree on
        // whether the entity is attached.
        myDao = daoSession != null ? daoSession.getEnvelopeModelDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getAllowReassign() {
        return allowReassign;
    }

    public void setAllowReassign(Boolean allowReassign) {
        this.allowReassign = allowReassign;
    }

    public Boolean getAsynchronous() {
        return asynchronous;
    }

    public void setAsynchronous(Boolean asynchronous) {
        this.asynchronous = asynchronous;
    }

    public Boolean getAuthoritativeCopy() {
        return authoritativeCopy;
    }

    public void setAuthoritativeCopy(Boolean authoritativeCopy) {
        this.authoritativeCopy = authoritativeCopy;
    }

    public String getCertificateUri() {
        return certificateUri;
    }

    public void setCertificateUri(String certificateUri) {
        this.certificateUri = certificateUri;
    }

    public java.util.Date getCompletedDateTime() {
        return completedDateTime;
    }

    public void setCompletedDateTime(java.util.Date completedDateTime) {
        this.completedDateTime = completedDateTime;
    }

    public java.util.Date getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(java.util.Date createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public String getCustomFieldsUri() {
        return customFieldsUri;
    }

    public void setCustomFieldsUri(String customFieldsUri) {
        this.customFieldsUri = customFieldsUri;
    }

    public java.util.Date getDeclinedDateTime() {
        return declinedDateTime;
    }

    public void setDeclinedDateTime(java.util.Date declinedDateTime) {
        this.declinedDateTime = declinedDateTime;
    }

    public java.util.Date getDeletedDateTime() {
        return deletedDateTime;
    }

    public void setDeletedDateTime(java.util.Date deletedDateTime) {
        this.deletedDateTime = deletedDateTime;
    }

    public java.util.Date getDeliveredDateTime() {
        return deliveredDateTime;
    }

    public void setDeliveredDateTime(java.util.Date deliveredDateTime) {
        this.deliveredDateTime = deliveredDateTime;
    }

    public String getDocumentsCombinedUri() {
        return documentsCombinedUri;
    }

    public void setDocumentsCombinedUri(String documentsCombinedUri) {
        this.documentsCombinedUri = documentsCombinedUri;
    }

    public String getDocumentsUri() {
        return documentsUri;
    }

    public void setDocumentsUri(String documentsUri) {
        this.documentsUri = documentsUri;
    }

    public String getEmailBlurb() {
        return emailBlurb;
    }

    public void setEmailBlurb(String emailBlurb) {
        this.emailBlurb = emailBlurb;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public Boolean getEnableWetSign() {
        return enableWetSign;
    }

    public void setEnableWetSign(Boolean enableWetSign) {
        this.enableWetSign = enableWetSign;
    }

    public Boolean getEnforceSignerVisibility() {
        return enforceSignerVisibility;
    }

    public void setEnforceSignerVisibility(Boolean enforceSignerVisibility) {
        this.enforceSignerVisibility = enforceSignerVisibility;
    }

    public String getEnvelopeId() {
        return envelopeId;
    }

    public void setEnvelopeId(String envelopeId) {
        this.envelopeId = envelopeId;
    }

    public String getEnvelopeUri() {
        return envelopeUri;
    }

    public void setEnvelopeUri(String envelopeUri) {
        this.envelopeUri = envelopeUri;
    }

    public String getNotificationUri() {
        return notificationUri;
    }

    public void setNotificationUri(String notificationUri) {
        this.notificationUri = notificationUri;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getRecipientsUri() {
        return recipientsUri;
    }

    public void setRecipientsUri(String recipientsUri) {
        this.recipientsUri = recipientsUri;
    }

    public String getSenderCompany() {
        return senderCompany;
    }

    public void setSenderCompany(String senderCompany) {
        this.senderCompany = senderCompany;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public java.util.Date getSentDateTime() {
        return sentDateTime;
    }

    public void setSentDateTime(java.util.Date sentDateTime) {
        this.sentDateTime = sentDateTime;
    }

    public String getSigningLocation() {
        return signingLocation;
    }

    public void setSigningLocation(String signingLocation) {
        this.signingLocation = signingLocation;
    }

    /**
     * Ordinal form of the status; DBEnvelope.getStatus converts it to the enum.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public java.util.Date getStatusChangedDateTime() {
        return statusChangedDateTime;
    }

    public void setStatusChangedDateTime(java.util.Date statusChangedDateTime) {
        this.statusChangedDateTime = statusChangedDateTime;
    }

    public java.util.Date getVoidedDateTime() {
        return voidedDateTime;
    }

    public void setVoidedDateTime(java.util.Date voidedDateTime) {
        this.voidedDateTime = voidedDateTime;
    }

    public String getVoidedReason() {
        return voidedReason;
    }

    public void setVoidedReason(String voidedReason) {
        this.voidedReason = voidedReason;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized List<CustomFieldModel> getCustomfields() {
        // Only the first call, or the first after resetCustomfields, queries; later calls return
        // the same list instance, which DBEnvelope edits in place to keep it matching the
        // database.
        if (customfields == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CustomFieldModelDao targetDao = daoSession.getCustomFieldModelDao();
            // Loads the custom-field rows whose foreign key equals this id; if id is still null
            // the query runs with a null key.
            customfields = targetDao._queryEnvelopeModel_Customfields(id);
        }
        return customfields;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCustomfields() {
        customfields = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized List<DocumentModel> getDocuments() {
        // Lazy load as for custom fields. DBEnvelope relies on this cached list: its document
        // wrapper reads through it and its add and delete methods change it alongside the database
        // rows.
        if (documents == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DocumentModelDao targetDao = daoSession.getDocumentModelDao();
            // Loads the document rows whose foreign key is this envelope's id.
            documents = targetDao._queryEnvelopeModel_Documents(id);
        }
        return documents;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetDocuments() {
        documents = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized List<RecipientModel> getRecipients() {
        // Lazy load as for custom fields; a fresh query happens only after resetRecipients.
        if (recipients == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RecipientModelDao targetDao = daoSession.getRecipientModelDao();
            // Loads the recipient rows whose foreign key is this envelope's id.
            recipients = targetDao._queryEnvelopeModel_Recipients(id);
        }
        return recipients;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetRecipients() {
        recipients = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public synchronized List<EnvelopeFolderJoin> getFolders() {
        // Lazy load of the folder join rows for this envelope; setEnvelope never resets this list,
        // so it keeps what was first loaded until resetFolders is called.
        if (folders == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EnvelopeFolderJoinDao targetDao = daoSession.getEnvelopeFolderJoinDao();
            // Loads the envelope-folder join rows whose foreign key is this envelope's id.
            folders = targetDao._queryEnvelopeModel_Folders(id);
        }
        return folders;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetFolders() {
        folders = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is only set by __setDaoSession, so a model built with new must be attached first.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Writes the current field values of this model back to its row; DBEnvelope's scalar
        // setters only change fields, so this call is what stores them.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // Overwrites the fields of this model with the values currently stored in its row.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Package-private access to the session, used by writeToParcel to decide which parcel form to
     * write.
     */
    DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Both a session and a resolvable database name are needed to write the compact form,
        // since the reader must find the same database by name and query the row again.
        DaoSession session = this.getDaoSession();
        // The name is only looked up when a session exists; with no session dbName stays null and
        // the full form is chosen.
        String dbName = session != null ? DocuSignDB.getDBName(session.getDatabase()) : null;

        // No point attempting to Parcelify something
        // with no way to reset the nested DaoSession.
        if (session == null || dbName == null) {
            // Leading flag 0 marks the full form. After it, each nullable Boolean, Date or Integer
            // is written as a presence byte followed by its value only when present, so a null
            // allowReassign costs one byte 0 and a true one writes bytes 1 then 1;
            // createFromParcel must read the fields in exactly this order.
            out.writeByte((byte) 0);
            out.writeByte((byte) (allowReassign == null ? 0 : 1));
            if (allowReassign != null) {
                out.writeByte((byte) (allowReassign?1:0));
            }
            out.writeByte((byte) (asynchronous == null ? 0 : 1));
            if (asynchronous != null) {
                out.writeByte((byte) (asynchronous?1:0));
            }
            out.writeByte((byte) (authoritativeCopy == null ? 0 : 1));
            if (authoritativeCopy != null) {
                out.writeByte((byte) (authoritativeCopy?1:0));
            }
            // Strings go in without a presence byte because Parcel.writeString can carry null by
            // itself.
            out.writeString(certificateUri);
            out.writeByte((byte) (completedDateTime == null ? 0 : 1));
            if (completedDateTime != null) {
                // Dates travel as epoch milliseconds from getTime and are rebuilt with new
                // Date(long) on the reading side.
                out.writeLong(completedDateTime.getTime());
            }
            out.writeByte((byte) (createdDateTime == null ? 0 : 1));
            if (createdDateTime != null) {
                out.writeLong(createdDateTime.getTime());
            }
            out.writeString(customFieldsUri);
            out.writeByte((byte) (declinedDateTime == null ? 0 : 1));
            if (declinedDateTime != null) {
                out.writeLong(declinedDateTime.getTime());
            }
            out.writeByte((byte) (deletedDateTime == null ? 0 : 1));
            if (deletedDateTime != null) {
                out.writeLong(deletedDateTime.getTime());
            }
            out.writeByte((byte) (deliveredDateTime == null ? 0 : 1));
            if (deliveredDateTime != null) {
                out.writeLong(deliveredDateTime.getTime());
            }
            out.writeString(documentsCombinedUri);
            out.writeString(documentsUri);
            out.writeString(emailBlurb);
            out.writeString(emailSubject);
            out.writeByte((byte) (enableWetSign == null ? 0 : 1));
            if (enableWetSign != null) {
                out.writeByte((byte) (enableWetSign?1:0));
            }
            out.writeByte((byte) (enforceSignerVisibility == null ? 0 : 1));
            if (enforceSignerVisibility != null) {
                out.writeByte((byte) (enforceSignerVisibility?1:0));
            }
            out.writeString(envelopeId);
            out.writeString(envelopeUri);
            out.writeString(notificationUri);
            out.writeString(ownerName);
            out.writeString(recipientsUri);
            out.writeString(senderCompany);
            out.writeString(senderEmail);
            out.writeString(senderName);
            out.writeString(senderUserId);
            out.writeByte((byte) (sentDateTime == null ? 0 : 1));
            if (sentDateTime != null) {
                out.writeLong(sentDateTime.getTime());
            }
            out.writeString(signingLocation);
            out.writeByte((byte) (status == null ? 0 : 1));
            if (status != null) {
                // Status is written as its stored ordinal int, not as an enum, so the reader gets
                // the same number back.
                out.writeInt(status);
            }
            out.writeByte((byte) (statusChangedDateTime == null ? 0 : 1));
            if (statusChangedDateTime != null) {
                out.writeLong(statusChangedDateTime.getTime());
            }
            out.writeByte((byte) (voidedDateTime == null ? 0 : 1));
            if (voidedDateTime != null) {
                out.writeLong(voidedDateTime.getTime());
            }
            // The relation lists, the session and the cached adapter are not written, so a model
            // read from this form is detached and has to query its children again once attached.
            out.writeString(voidedReason);
        } else {
            // Leading flag 1 marks the compact form: database name then row id, and nothing else.
            out.writeByte((byte) 1);
            out.writeString(dbName);
            // Only the key is sent; the reader gets whatever the row holds when it queries, not
            // the field values this object had in memory at write time.
            out.writeLong(this.getId());
        }

    }

    /**
     * Parcelable requires this public static CREATOR field; it reverses either of the two layouts
     * that writeToParcel produces.
     */
    public static final Parcelable.Creator<EnvelopeModel> CREATOR
        = new Parcelable.Creator<EnvelopeModel>() {

        @Override
        public EnvelopeModel createFromParcel(Parcel in) {
            EnvelopeModel em = null;

            // See writeToParcel(Parcel, int) for the layout.
            if (in.readByte() == 1) {
                String dbName = in.readString();
                try {
                    // Looks up the database registered under the parcelled name and takes its
                    // session, so the loaded entity comes back attached.
                    DaoSession session = DocuSignDB.get(dbName).getSession();

                    // Queries the row by the parcelled id; uniqueOrThrow throws when no row has
                    // that id, so a row deleted between write and read makes the read fail instead
                    // of returning null.
                    em = session
                        .getEnvelopeModelDao()
                        .queryBuilder()
                        .where(EnvelopeModelDao.Properties.Id.eq(in.readLong()))
                        .uniqueOrThrow();
                } catch (DataProviderException e) {
                    // A failure to open the named database is rethrown as the unchecked
                    // BadParcelableException so that it can leave createFromParcel.
                    throw new BadParcelableException(e);
                }
            } else {
                // Full layout: the fields are filled directly on a new, detached model in the same
                // order they were written, reading a presence byte before each nullable value.
                em = new EnvelopeModel();
                if (in.readByte() == 1)
                    em.allowReassign = (in.readByte() == 1);
                if (in.readByte() == 1)
                    em.asynchronous = (in.readByte() == 1);
                if (in.readByte() == 1)
                    em.authoritativeCopy = (in.readByte() == 1)?true:false;
                em.certificateUri = in.readString();
                if (in.readByte() == 1)
                    em.completedDateTime = new Date(in.readLong());
                if (in.readByte() == 1)
                    em.createdDateTime = new Date(in.readLong());
                em.customFieldsUri = in.readString();
                if (in.readByte() == 1)
                    em.declinedDateTime = new Date(in.readLong());
                if (in.readByte() == 1)
                    em.deletedDateTime = new Date(in.readLong());
                if (in.readByte() == 1)
                    em.deliveredDateTime = new Date(in.readLong());
                em.documentsCombinedUri = in.readString();
                em.documentsUri = in.readString();
                em.emailBlurb = in.readString();
                em.emailSubject = in.readString();
                if (in.readByte() == 1)
                    em.enableWetSign = (in.readByte() == 1)?true:false;
                if (in.readByte() == 1)
                    em.enforceSignerVisibility = (in.readByte() == 1)?true:false;
                em.envelopeId = in.readString();
                em.envelopeUri = in.readString();
                em.notificationUri = in.readString();
                em.ownerName = in.readString();
                em.recipientsUri = in.readString();
                em.senderCompany = in.readString();
                em.senderEmail = in.readString();
                em.senderName = in.readString();
                em.senderUserId = in.readString();
                if (in.readByte() == 1)
                    em.sentDateTime = new Date(in.readLong());
                em.signingLocation = in.readString();
                if (in.readByte() == 1)
                    em.status = in.readInt();
                if (in.readByte() == 1)
                    em.statusChangedDateTime = new Date(in.readLong());
                if (in.readByte() == 1)
                    em.voidedDateTime = new Date(in.readLong());
                em.voidedReason = in.readString();
            }

            // Attached when the compact form was read, detached when the full form was read.
            return em;
        }

        @Override
        public EnvelopeModel[] newArray(int size) {
            // Required by Parcelable.Creator for reading arrays of this type.
            return new EnvelopeModel[size];
        }

    };

    /**
     * Maps an Envelope to its row, reusing any stored row with the same UUID string, and returns
     * it after setEnvelope has written the row and its children.
     */
    public static EnvelopeModel createAndInsert(Envelope env, DaoSession sesh) {
        // The ID is checked here, before any query, because createOrLookup calls toString on it; a
        // null ID fails with IllegalArgumentException and touches no data.
        if (env.getID() == null)
            throw new IllegalArgumentException("Envelope ID must not be null.");

        EnvelopeModel em = EnvelopeModel.createOrLookup(env, sesh);
        em.setEnvelope(env, sesh);
        return em;
    }

    /**
     * Looks for a stored row whose envelopeId equals env's UUID string and returns it attached, or
     * returns a new unsaved model; it writes nothing itself.
     */
    public static EnvelopeModel createOrLookup(Envelope env, DaoSession sesh) {
        EnvelopeModel em = sesh
                .getEnvelopeModelDao()
                .queryBuilder()
                .where(EnvelopeModelDao.Properties.EnvelopeId.eq(env.getID().toString()))
                .unique();

        // No match found: the new model has a null id, which later makes setEnvelope insert
        // instead of update.
        if (em == null)
            em = new EnvelopeModel();
        return em;
    }

    /**
     * Copies the Envelope's scalar values into this model and stores them, then rebuilds custom
     * fields and recipients and inserts the documents. Columns the Envelope doesn't supply here,
     * such as the URIs, signingLocation and the declined, deleted, delivered and voided data, keep
     * their current values.
     */
    public void setEnvelope(Envelope env, DaoSession sesh) {
        completedDateTime = env.getCompleted();
        createdDateTime = env.getCreated();
        emailBlurb = env.getEmailBlurb();
        envelopeId = env.getID().toString();
        ownerName = env.getOwner();
        senderCompany = env.getSenderCompany();
        senderEmail = env.getSenderEmail();
        senderName = env.getSenderName();
        senderUserId = env.getSenderUserId();
        sentDateTime = env.getSent();
        emailSubject = env.getSubject();
        allowReassign = env.isAllowReassign();
        asynchronous = env.isAsynchronous();
        authoritativeCopy = env.isAuthoritativeCopy();
        enableWetSign = env.isEnableWetSign();
        enforceSignerVisibility = env.isEnforceSignerVisibility();

        // Status is stored as the enum ordinal, and a missing status is written as null so that it
        // stays distinct from ordinal 0.
        if (env.getStatus() != null) {
            status = env.getStatus().ordinal();
        } else {
            status = null;
        }

        // A non-null id means the row already exists, so it is updated in place and its child rows
        // are dealt with below.
        if (this.id != null) {
            sesh.update(this);

            // Remove all existing custom fields and recipients so that we may create new ones
            daoSession.getDatabase().execSQL("DELETE FROM customfield WHERE " +
                    CustomFieldModelDao.Properties.Envelope.columnName + "=?", new String[]{this.id.toString()});
            daoSession.getDatabase().execSQL("DELETE FROM recipient WHERE " +
                    RecipientModelDao.Properties.Envelope.columnName + "=?", new String[]{this.id.toString()});
        } else {
            // A new row: the insert gives this model its key, and that this.id is then the foreign
            // key for every child row inserted below.
            sesh.insertOrReplace(this);
        }

        // Each custom field of env becomes a new row pointing at this envelope's id.
        for (CustomField cf : env.getCustomFields()) {
            CustomFieldModel.createAndInsert(cf, this.id, sesh);
        }

        // Documents are numbered by iteration order. With three documents the orders are 0, 1 and
        // 2; because order++ runs before the insert, if the second one fails with IOException it
        // is logged and skipped, and the stored orders are 0 and 2.
        int order = 0;
        for (Document doc : env.getDocuments()) {
            try {
                doc.setOrder(order++);
                DocumentModel.createAndInsert(doc, this.id, sesh);
            } catch (IOException e) {
                Log.e("DocuSign", "Failed to create document " + this.id +
                        " for envelope " + env.getID(), e);
            }
        }

        // Each recipient of env becomes a new row pointing at this envelope's id.
        for (Recipient recip : env.getRecipients()) {
            RecipientModel.createAndInsert(recip, this.id, sesh);
        }

        // The cached relation lists no longer match the rewritten rows, so they are dropped and
        // the next getter queries again; folders are not touched.
        this.resetDocuments();
        this.resetCustomfields();
        this.resetRecipients();
    }

    /**
     * Builds the adapter on first call and returns the same instance afterwards, so wrapper lists
     * it caches stay valid for this model.
     */
    public Envelope getEnvelope() {
        if (m_Envelope == null)
            m_Envelope = new DBEnvelope(this);

        return m_Envelope;
    }

    /**
     * Envelope view backed by an EnvelopeModel. Scalar getters and setters only read and change
     * the model's fields, so they reach the database only when the model is updated; child-list
     * methods instead insert and delete rows at once through the model's session and keep the
     * model's cached relation lists in step.
     */
    private static class DBEnvelope extends Envelope {
        private final EnvelopeModel mModel;
        private CustomFieldModelWrapperList m_CustomFields;
        private RecipientModel.WrapperList m_Recipients;
        private DocumentModelWrapperList m_Documents;
        /**
         * UUID parsed from the model's envelopeId string on first use; transient, so it is not
         * serialized with the adapter.
         */
        private transient UUID mId;

        /**
         * Keeps a reference to the model rather than copying its values, so changes made through
         * the model and through this adapter are seen by both.
         */
        public DBEnvelope(EnvelopeModel em) {
            super();

            mModel = em;
        }

        @Override
        public String getEmailBlurb() {
            return mModel.getEmailBlurb();
        }

        @Override
        public void setEmailBlurb(String emailBlurb) {
            // toString is called on the argument, so a null blurb throws NullPointerException
            // here, unlike the other setters, which pass null through.
            mModel.setEmailBlurb(emailBlurb.toString());
        }

        @Override
        public boolean deleteDocument(Document doc) {
            // Creates the document wrapper if needed, then looks for the visible entry whose ID
            // and name both match doc; the index found is a position in the wrapper, not in the
            // model's list.
            getDocuments();
            int position = -1;

            for (int i=0; i < this.m_Documents.size(); i++)
                if (   (doc.getID() == m_Documents.get(i).getID())
                    && (doc.getName().contentEquals(m_Documents.get(i).getName()))) {
                    position = i;
                    break;
                }

            boolean deleted;

            if (position != -1) {
                // Converts the wrapper position to a model-list index by adding the count of
                // hidden entries: with four stored documents and three visible, wrapper position 0
                // becomes model index 1.
                position += mModel.getDocuments().size() - m_Documents.size();
                // Deletes the row and then removes the same entry from the cached list so the
                // wrapper no longer shows it.
                mModel.daoSession.getDocumentModelDao().delete(mModel.getDocuments().get(position));
                mModel.getDocuments().remove(position);

                deleted = true;
            } else {
                deleted = false;
            }

            return deleted;
        }

        @Override
        public Document deleteDocument(int position) {
            List<DocumentModel> dms = mModel.getDocuments();
            // position counts only visible documents, so the hidden-entry count is added as in
            // deleteDocument(Document); with no hidden entry the offset is 0.
            position += dms.size() - getDocuments().size();
            mModel.daoSession.getDocumentModelDao().delete(dms.get(position));
            // Returns the removed entry converted back to a Document.
            return dms.remove(position).getDocument();
        }

        @Override
        public boolean addDocument(Document doc) {
            List<DocumentModel> dms = mModel.getDocuments();
            boolean added = false;

            try {
                // The new document ID is one more than the highest stored ID, so it stays unique
                // after a delete. With IDs 1, 2 and 3, the new one gets ID 4 and order 4. On
                // IOException nothing is added and false is returned.
                doc.setID(nextDocumentID(dms));
                doc.setOrder(dms.size() + 1);
                // The new model is appended to the cached relation list as well, so getDocuments
                // shows it without another query.
                added = dms.add(DocumentModel.createAndInsert(doc, mModel.getId(), mModel.daoSession));
            } catch (IOException e) { }

            return added;
        }

        @Override
        public boolean addDocument(int pos, Document doc) {
            // Unlike deleteDocument(int), pos here indexes the model's full document list with no
            // offset for a hidden entry, and it also becomes the new document's order.
            List<DocumentModel> documents = mModel.getDocuments();
            boolean added = false;

            try {
                List<DocumentModel> dms = documents;
                doc.setID(nextDocumentID(dms));
                doc.setOrder(pos);
                dms.add(pos, DocumentModel.createAndInsert(doc, mModel.getId(), mModel.daoSession));

                // Every entry after pos to the end, excluding the one just inserted, has its
                // docOrder raised by one and written back to the database.
                for (int i = pos + 1; i < dms.size(); i++) {
                    DocumentModel dm = dms.get(i);
                    dm.setDocOrder(dm.getDocOrder() + 1);
                    mModel.daoSession.update(dm);
                }

                // Only reached when the insert succeeds; on IOException added stays false, though
                // the ID and order set on doc remain.
                added = true;
            } catch (IOException e) { }

            return added;
        }

        /**
         * Parses each stored documentId as an int and returns one more than the largest, starting
         * from 0: an empty list gives 1, and IDs -1, 1 and 2 give 3. A documentId that isn't a
         * decimal integer throws NumberFormatException.
         */
        private int nextDocumentID(List<DocumentModel> dms) {
            int max = 0;
            for (DocumentModel dm : dms)
                max = Math.max(max, Integer.parseInt(dm.getDocumentId()));
            return max + 1;
        }

        @Override
        public List<? extends Document> getDocuments() {
            // The wrapper is created once and holds no data of its own; each call on it reads the
            // model's current cached list, so it follows later adds and deletes.
            if (m_Documents == null)
                m_Documents = new DocumentModelWrapperList();

            return m_Documents;
        }

        @Override
        public void setDocuments(final List<? extends Document> documents) {
            // Remove existing documents so we can replace them with
            // the documents in the new Collection...
            List<DocumentModel> dms = mModel.getDocuments();
            // Every stored document row for this envelope is deleted and the cached list emptied
            // before the new documents are inserted, so the result holds only the given list.
            DocumentModelDao dmd = mModel.daoSession.getDocumentModelDao();

            for (DocumentModel dm : dms)
                dmd.delete(dm);

            dms.clear();
            Long myId = mModel.getId();

            // Documents whose insert throws IOException are skipped without notice; the rest keep
            // the order values they already carry.
            for (Document doc : documents) {
                try {
                    dms.add(DocumentModel.createAndInsert(doc, myId, mModel.daoSession));
                } catch (IOException e) { }
            }
        }

        @Override
        public List<? extends CustomField> getCustomFields() {
            // Created once; like the document wrapper it reads the model's cached custom-field
            // list on every call.
            if (m_CustomFields == null)
                m_CustomFields = new CustomFieldModelWrapperList();

            return m_CustomFields;
        }

        @Override
        public void setCustomFields(final List<? extends CustomField> customFields) {
            // Same replace pattern as setDocuments: delete each stored row, empty the cached list,
            // then insert and append one row per given custom field.
            List<CustomFieldModel> cfms = mModel.getCustomfields();
            CustomFieldModelDao cfd = mModel.daoSession.getCustomFieldModelDao();

            for (CustomFieldModel cfm : cfms)
                cfd.delete(cfm);

            cfms.clear();
            Long myId = mModel.getId();

            for (CustomField cf : customFields) {
                cfms.add(CustomFieldModel.createAndInsert(cf, myId, mModel.daoSession));
            }
        }

        @Override
        public boolean addCustomField(CustomField cf) {
            // Inserts one row under this envelope's id and appends it to the cached list,
            // returning the list's add result.
            List<CustomFieldModel> cfms = mModel.getCustomfields();
            return cfms.add(CustomFieldModel.createAndInsert(cf, mModel.getId(), mModel.daoSession));
        }

        @Override
        public CustomField deleteCustomField(int position) {
            // position indexes the model's custom-field list directly; custom fields have no
            // hidden entries, so no offset is applied.
            List<CustomFieldModel> cfms = mModel.getCustomfields();
            mModel.daoSession.getCustomFieldModelDao().delete(cfms.get(position));
            return cfms.remove(position).getCustomField();
        }

        @Override
        public boolean deleteCustomField(CustomField cf) {
            // indexOf walks the wrapper comparing with equals against objects built by
            // getCustomField, so whether cf is found depends on CustomField.equals.
            int position = getCustomFields().indexOf(cf);
            boolean deleted;

            if (position != -1) {
                deleteCustomField(position);
                deleted = true;
            } else
                deleted = false;

            return deleted;
        }

        /**
         * Left empty, so recipients stay in the order held by the model's cached list.
         */
        @Override
        protected void sortRecipients() {
            // Do nothing
        }

        @Override
        public Recipient deleteRecipient(int position) {
            // Deletes the row at position and removes it from the cached list, returning it
            // converted to a Recipient.
            List<RecipientModel> rms = mModel.getRecipients();
            mModel.daoSession.getRecipientModelDao().delete(rms.get(position));
            return rms.remove(position).getRecipient();
        }

        @Override
        public boolean deleteRecipient(Recipient r) {
            // As with custom fields, the lookup uses equals against the objects the wrapper builds
            // from the cached rows.
            int position = getRecipients().indexOf(r);
            boolean deleted;

            if (position != -1) {
                deleteRecipient(position);
                deleted = true;
            } else
                deleted = false;
            return deleted;
        }

        @Override
        public boolean addRecipient(Recipient recipient) {
            List<RecipientModel> rms = mModel.getRecipients();
            // Inserts one row under this envelope's id and appends it to the cached list,
            // returning the list's add result.
            return rms.add(RecipientModel.createAndInsert(recipient, mModel.getId(), mModel.daoSession));
        }

        @Override
        public RecipientModel.WrapperList getRecipients() {
            // Unlike the document and custom-field wrappers, a new wrapper is built on every call;
            // each one is around the same cached list.
            return new RecipientModel.WrapperList(mModel.getRecipients());
        }

        @Override
        public void setRecipients(final List<? extends Recipient> recipients) {
            // Same replace pattern as setDocuments: delete each stored row, empty the cached list,
            // then insert one row per given recipient.
            List<RecipientModel> rms = mModel.getRecipients();
            RecipientModelDao rmd = mModel.daoSession.getRecipientModelDao();

            for (RecipientModel rm : rms)
                rmd.delete(rm);

            rms.clear();
            Long myId = mModel.getId();

            for (Recipient recip : recipients) {
                rms.add(RecipientModel.createAndInsert(recip, myId, mModel.daoSession));
            }
        }

        @Override
        public String getSubject() {
            return mModel.getEmailSubject();
        }

        @Override
        public void setSubject(String subject) {
            mModel.setEmailSubject(subject);
        }

        @Override
        public Date getCompleted() {
            return mModel.getCompletedDateTime();
        }

        @Override
        public void setCompleted(Date completed) {
            mModel.setCompletedDateTime(completed);
        }

        @Override
        public Date getSent() {
            return mModel.getSentDateTime();
        }

        @Override
        public void setSent(Date sent) {
            mModel.setSentDateTime(sent);
        }

        @Override
        public Date getCreated() {
            return mModel.getCreatedDateTime();
        }

        @Override
        public void setCreated(Date created) {
            mModel.setCreatedDateTime(created);
        }

        @Override
        public String getSenderCompany() {
            return mModel.getSenderCompany();
        }

        @Override
        public void setSenderCompany(String senderCompany) {
            mModel.setSenderCompany(senderCompany);
        }

        @Override
        public String getSenderEmail() {
            return mModel.getSenderEmail();
        }

        @Override
        public void setSenderEmail(String senderEmail) {
            mModel.setSenderEmail(senderEmail);
        }

        @Override
        public String getSenderName() {
            return mModel.getSenderName();
        }

        @Override
        public void setSenderName(String senderName) {
            mModel.setSenderName(senderName);
        }

        @Override
        public String getOwner() {
            return mModel.getOwnerName();
        }

        @Override
        public void setOwner(String owner) {
            mModel.setOwnerName(owner);
        }

        @Override
        public Status getStatus() {
            // setEnvelope writes this same column as the enum's ordinal(), so the value read here
            // may have come from either that path or setStatus below.
            return EnumDaoHelper.getEnum(Status.class, mModel.getStatus());
        }

        @Override
        public void setStatus(Status status) {
            mModel.setStatus(EnumDaoHelper.setEnum(status));
        }

        @Override
        public UUID getID() {
            // Parsed on first call and cached; changing envelopeId on the model directly
            // afterwards leaves this cache unchanged.
            if (mId == null)
                mId = UUID.fromString(mModel.getEnvelopeId());

            return mId;
        }

        @Override
        public void setID(UUID id) {
            // Updates the model column and the cached UUID together so getID returns the new value
            // without parsing again.
            mModel.setEnvelopeId(id.toString());
            mId = id;
        }

        @Override
        public String getSenderUserId() {
            return this.mModel.getSenderUserId();
        }

        @Override
        public void setSenderUserId(String senderUserId) {
            this.mModel.setSenderUserId(senderUserId);
        }

        @Override
        public boolean isAllowReassign() {
            // The model stores a Boolean and this returns a primitive boolean, so a null column
            // throws NullPointerException on unboxing; the same holds for the other four is...
            // getters below.
            return mModel.getAllowReassign();
        }

        @Override
        public void setAllowReassign(boolean allowReassign) {
            mModel.setAllowReassign(allowReassign);
        }

        @Override
        public boolean isAsynchronous() {
            return mModel.getAsynchronous();
        }

        @Override
        public void setAsynchronous(boolean asynchronous) {
            mModel.setAsynchronous(asynchronous);
        }

        @Override
        public boolean isAuthoritativeCopy() {
            return mModel.getAuthoritativeCopy();
        }

        @Override
        public void setAuthoritativeCopy(boolean authoritativeCopy) {
            mModel.setAuthoritativeCopy(authoritativeCopy);
        }

        @Override
        public boolean isEnableWetSign() {
            return mModel.getEnableWetSign();
        }

        @Override
        public void setEnableWetSign(boolean enableWetSign) {
            mModel.setEnableWetSign(enableWetSign);
        }

        @Override
        public boolean isEnforceSignerVisibility() {
            return mModel.getEnforceSignerVisibility();
        }

        @Override
        public void setEnforceSignerVisibility(boolean enforceSignerVisibility) {
            mModel.setEnforceSignerVisibility(enforceSignerVisibility);
        }

        @Override
        public String getSigningLocation() {
            return mModel.getSigningLocation();
        }

        @Override
        public void setSigningLocation(String signingLocation) {
            mModel.setSigningLocation(signingLocation);
        }

        @Override
        public TemplateDefinition getEnvelopeTemplateDefinition() {
            // Template definitions have no column in the model: the getter returns null and the
            // setter discards its argument.
            return null;
        }

        @Override
        public void setEnvelopeTemplateDefinition(TemplateDefinition tmplDef) {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the model is written, so the parcel follows EnvelopeModel's layout and, for an
            // attached model, carries just its database name and id.
            dest.writeParcelable(mModel, 0);
        }

        public static final Parcelable.Creator<DBEnvelope> CREATOR = new Parcelable.Creator<DBEnvelope>() {
            public DBEnvelope createFromParcel(Parcel in) {
                // Reads the model back and returns its adapter; the class loader of this Creator
                // is used to find EnvelopeModel's CREATOR.
                EnvelopeModel em = in.readParcelable(getClass().getClassLoader());
                return (DBEnvelope) em.getEnvelope();
            }

            public DBEnvelope[] newArray(int size) {
                return new DBEnvelope[size];
            }
        };

        /**
         * View of the custom fields that builds a CustomField from each cached row on every get;
         * it defines no add, set or remove, so AbstractList makes those throw
         * UnsupportedOperationException.
         */
        private class CustomFieldModelWrapperList extends AbstractList<CustomField> {

            @Override
            public CustomField get(int location) {
                return mModel.getCustomfields().get(location).getCustomField();
            }

            @Override
            public int size() {
                return mModel.getCustomfields().size();
            }
        }

        // Hides a leading document with a negative ID from the list.
        private class DocumentModelWrapperList extends AbstractList<Document> {

            @Override
            public Document get(int location) {
                // When the first stored document has a negative ID, every index is shifted by one:
                // with stored IDs -1, 1 and 2, get(0) returns the document at model index 1.
                List<DocumentModel> dms = mModel.getDocuments();
                if (Integer.parseInt(dms.get(0).getDocumentId()) < 0)
                    return dms.get(location + 1).getDocument();
                return dms.get(location).getDocument();
            }

            @Override
            public int size() {
                List<DocumentModel> dms = mModel.getDocuments();
                // The emptiness check keeps dms.get(0) from being read on an empty list; with
                // stored IDs -1, 1 and 2 the size is 2.
                if (dms.size() > 0 && Integer.parseInt(dms.get(0).getDocumentId()) < 0)
                    return dms.size() - 1;
                return dms.size();
            }

        }
    }
}
