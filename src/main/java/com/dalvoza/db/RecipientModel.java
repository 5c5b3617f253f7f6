/*
 * Stores one envelope recipient as a flat database entity and bridges it to the business Recipient
 * type. Once a session is attached, the entity holds its own DAO handle, so delete, update and
 * refresh act on its row directly. When parcelled, an attached entity whose database has a name
 * sends only that name and its id, and the receiver reloads the row; otherwise every field is
 * copied. createAndInsert upserts a row from a Recipient keyed by envelope and recipient id.
 * getRecipient hands out a cached DBRecipient that reads and writes straight through to these
 * fields, and WrapperList shows a list of entities as Recipients.
 */
package com.dalvoza.db;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoza.bizobj.Recipient;
import com.dalvoza.bizobj.Tabs;
import com.dalvoza.bizobj.TempTabs;
import com.dalvoza.dataaccess.DataProviderException;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.Date;
import java.util.List;

/**
 * The Parcelable contract is kept by writeToParcel and CREATOR together: both must walk the same
 * fields in the same order with the same presence bytes, or every later field is read from the
 * wrong offset.
 */
public class RecipientModel implements Parcelable{
    /**
     * Primary key of the row. It is null on an entity made with the no-argument constructor, and
     * on a copy rebuilt from the full-field parcel form, because that form does not carry the id.
     */
    private Long id;

    private String idCheckInformationInput;

    private String phoneAuthentication;

    private String recipientAttachments;

    private String socialAuthentications;

    private String accessCode;

    /**
     * Integer code of an AccessCodeStatus, converted to and from the enum through EnumDaoHelper.
     * Null means absent, which the parcel form records with a leading presence byte.
     */
    private Integer accessCodeStatus;

    private String addAccessCodeToEmail;

    private String clientUserId;

    private String customFields;

    /**
     * Date columns like this one are nullable; in the parcel form each is sent as a presence byte
     * followed, only when present, by its epoch milliseconds from getTime().
     */
    private Date declinedDateTime;

    private String declinedReason;

    private String defaultRecipient;

    private Date deliveredDateTime;

    private String hostEmail;

    private String email;

    private String idCheckConfigurationName;

    private String inheritEmailNotificationConfiguration;

    private String hostName;

    private String name;

    private String userId;

    private String note;

    private String recipientId;

    /**
     * Primitive flag, so it defaults to false on a new entity and is always written to the parcel
     * as one byte, with no presence marker.
     */
    private boolean requireIdLookup;

    private String roleName;

    /**
     * Boxed, so it may be null; createAndInsert copies it from Recipient.getRoutingOrder on every
     * upsert.
     */
    private Integer routingOrder;

    private Date sentDateTime;

    private String signatureInfo;

    private Date signedDateTime;

    /**
     * Integer code of a Status, stored through EnumDaoHelper.setEnum and turned back into the enum
     * by DBRecipient.getStatus.
     */
    private Integer status;

    /**
     * Kept as plain text and copied in the full parcel form; createAndInsert does not assign it,
     * so an existing row keeps whatever value it already had.
     */
    private String tabs;

    private boolean templateAccessCodeRequired;

    private boolean templateRequired;

    private boolean templateLocked;

    private boolean autoNavigation;

    private boolean isNameFinal;

    private boolean isEmailFinal;

    /**
     * Integer code of a Type, converted with EnumDaoHelper in createAndInsert and in the
     * DBRecipient view.
     */
    private Integer type;

    /**
     * Envelope id given to createAndInsert. Together with recipientId it is the lookup key that
     * decides whether an upsert reuses an existing row.
     */
    private long envelope;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RecipientModelDao myDao;

    /**
     * Sets every persisted column at once, with parameters in the same order as the field
     * declarations. It does not attach a session, so the result stays detached until
     * __setDaoSession is called.
     */
    public RecipientModel(Long id, String idCheckInformationInput,
            String phoneAuthentication, String recipientAttachments,
            String socialAuthentications, String accessCode, Integer accessCodeStatus,
            String addAccessCodeToEmail, String clientUserId,
            String customFields, Date declinedDateTime, String declinedReason,
            String defaultRecipient, Date deliveredDateTime, String hostEmail,
            String email, String idCheckConfigurationName,
            String inheritEmailNotificationConfiguration, String hostName,
            String name, String userId, String note, String recipientId,
            boolean requireIdLookup, String roleName, Integer routingOrder, Date sentDateTime,
            String signatureInfo, Date signedDateTime, Integer status, String tabs,
            boolean templateAccessCodeRequired, boolean templateRequired, boolean templateLocked,
            boolean autoNavigation, boolean isNameFinal, boolean isEmailFinal, Integer type,
            long envelope) {
        this.id = id;
        this.idCheckInformationInput = idCheckInformationInput;
        this.phoneAuthentication = phoneAuthentication;
        this.recipientAttachments = recipientAttachments;
        this.socialAuthentications = socialAuthentications;
        this.accessCode = accessCode;
        this.accessCodeStatus = accessCodeStatus;
        this.addAccessCodeToEmail = addAccessCodeToEmail;
        this.clientUserId = clientUserId;
        this.customFields = customFields;
        this.declinedDateTime = declinedDateTime;
        this.declinedReason = declinedReason;
        this.defaultRecipient = defaultRecipient;
        this.deliveredDateTime = deliveredDateTime;
        this.hostEmail = hostEmail;
        this.email = email;
        this.idCheckConfigurationName = idCheckConfigurationName;
        this.inheritEmailNotificationConfiguration = inheritEmailNotificationConfiguration;
        this.hostName = hostName;
        this.name = name;
        this.userId = userId;
        this.note = note;
        this.recipientId = recipientId;
        this.requireIdLookup = requireIdLookup;
        this.roleName = roleName;
        this.routingOrder = routingOrder;
        this.sentDateTime = sentDateTime;
        this.signatureInfo = signatureInfo;
        this.signedDateTime = signedDateTime;
        this.status = status;
        this.tabs = tabs;
        this.templateAccessCodeRequired = templateAccessCodeRequired;
        this.templateRequired = templateRequired;
        this.templateLocked = templateLocked;
        this.autoNavigation = autoNavigation;
        this.isNameFinal = isNameFinal;
        this.isEmailFinal = isEmailFinal;
        this.type = type;
        this.envelope = envelope;
    }

    /**
     * Empty entity used by the parcel CREATOR and by createAndInsert, which then assign the fields
     * directly.
     */
    public RecipientModel() {
    }

    /**
     * Builds an entity that carries only its key; all other fields keep their Java defaults.
     */
    public RecipientModel(Long id) {
        this.id = id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity. myDao becomes null, so delete, update and refresh then
        // throw DaoException, and writeToParcel falls back to copying all fields.
        myDao = daoSession != null ? daoSession.getRecipientModelDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIdCheckInformationInput() {
        return idCheckInformationInput;
    }

    public void setIdCheckInformationInput(String idCheckInformationInput) {
        this.idCheckInformationInput = idCheckInformationInput;
    }

    public String getPhoneAuthentication() {
        return phoneAuthentication;
    }

    public void setPhoneAuthentication(String phoneAuthentication) {
        this.phoneAuthentication = phoneAuthentication;
    }

    public String getRecipientAttachments() {
        return recipientAttachments;
    }

    public void setRecipientAttachments(String recipientAttachments) {
        this.recipientAttachments = recipientAttachments;
    }

    public String getSocialAuthentications() {
        return socialAuthentications;
    }

    public void setSocialAuthentications(String socialAuthentications) {
        this.socialAuthentications = socialAuthentications;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        // Raw setter with no conversion; DBRecipient.setAccessCode routes through here.
        this.accessCode = accessCode;
    }

    public Integer getAccessCodeStatus() {
        return accessCodeStatus;
    }

    public void setAccessCodeStatus(Integer accessCodeStatus) {
        // Takes the stored integer code; callers working with the enum should go through the
        // DBRecipient view, which converts with EnumDaoHelper.
        this.accessCodeStatus = accessCodeStatus;
    }

    public String getAddAccessCodeToEmail() {
        return addAccessCodeToEmail;
    }

    public void setAddAccessCodeToEmail(String addAccessCodeToEmail) {
        this.addAccessCodeToEmail = addAccessCodeToEmail;
    }

    public String getClientUserId() {
        return clientUserId;
    }

    public void setClientUserId(String clientUserId) {
        this.clientUserId = clientUserId;
    }

    public String getCustomFields() {
        return customFields;
    }

    public void setCustomFields(String customFields) {
        this.customFields = customFields;
    }

    public Date getDeclinedDateTime() {
        return declinedDateTime;
    }

    public void setDeclinedDateTime(Date declinedDateTime) {
        this.declinedDateTime = declinedDateTime;
    }

    public String getDeclinedReason() {
        return declinedReason;
    }

    public void setDeclinedReason(String declinedReason) {
        this.declinedReason = declinedReason;
    }

    public String getDefaultRecipient() {
        return defaultRecipient;
    }

    public void setDefaultRecipient(String defaultRecipient) {
        this.defaultRecipient = defaultRecipient;
    }

    public Date getDeliveredDateTime() {
        return deliveredDateTime;
    }

    public void setDeliveredDateTime(Date deliveredDateTime) {
        this.deliveredDateTime = deliveredDateTime;
    }

    public String getHostEmail() {
        return hostEmail;
    }

    public void setHostEmail(String hostEmail) {
        this.hostEmail = hostEmail;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdCheckConfigurationName() {
        return idCheckConfigurationName;
    }

    public void setIdCheckConfigurationName(String idCheckConfigurationName) {
        this.idCheckConfigurationName = idCheckConfigurationName;
    }

    public String getInheritEmailNotificationConfiguration() {
        return inheritEmailNotificationConfiguration;
    }

    public void setInheritEmailNotificationConfiguration(String inheritEmailNotificationConfiguration) {
        this.inheritEmailNotificationConfiguration = inheritEmailNotificationConfiguration;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public boolean getRequireIdLookup() {
        return requireIdLookup;
    }

    public void setRequireIdLookup(boolean requireIdLookup) {
        this.requireIdLookup = requireIdLookup;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Integer getRoutingOrder() {
        return routingOrder;
    }

    public void setRoutingOrder(Integer routingOrder) {
        this.routingOrder = routingOrder;
    }

    public Date getSentDateTime() {
        return sentDateTime;
    }

    public void setSentDateTime(Date sentDateTime) {
        this.sentDateTime = sentDateTime;
    }

    public String getSignatureInfo() {
        return signatureInfo;
    }

    public void setSignatureInfo(String signatureInfo) {
        this.signatureInfo = signatureInfo;
    }

    public Date getSignedDateTime() {
        return signedDateTime;
    }

    public void setSignedDateTime(Date signedDateTime) {
        this.signedDateTime = signedDateTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        // Stores the raw code only; nothing here checks that it maps to a Status value.
        this.status = status;
    }

    public String getTabs() {
        return tabs;
    }

    public void setTabs(String tabs) {
        this.tabs = tabs;
    }

    public boolean getTemplateAccessCodeRequired() {
        return templateAccessCodeRequired;
    }

    public void setTemplateAccessCodeRequired(boolean templateAccessCodeRequired) {
        this.templateAccessCodeRequired = templateAccessCodeRequired;
    }

    public boolean getTemplateRequired() {
        return templateRequired;
    }

    public void setTemplateRequired(boolean templateRequired) {
        this.templateRequired = templateRequired;
    }

    public boolean getTemplateLocked() {
        return templateLocked;
    }

    public void setTemplateLocked(boolean templateLocked) {
        this.templateLocked = templateLocked;
    }

    public boolean getAutoNavigation() {
        return autoNavigation;
    }

    public void setAutoNavigation(boolean autoNavigation) {
        this.autoNavigation = autoNavigation;
    }

    public boolean getIsNameFinal() {
        return isNameFinal;
    }

    public void setIsNameFinal(boolean isNameFinal) {
        this.isNameFinal = isNameFinal;
    }

    public boolean getIsEmailFinal() {
        return isEmailFinal;
    }

    public void setIsEmailFinal(boolean isEmailFinal) {
        this.isEmailFinal = isEmailFinal;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public long getEnvelope() {
        return envelope;
    }

    public void setEnvelope(long envelope) {
        this.envelope = envelope;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is null when __setDaoSession was never called or was given null, for example on a
        // copy rebuilt from the full-field parcel form.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes every column of this object, including values changed through the DBRecipient
        // view, since that view keeps no state of its own.
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the fields from the row. A DBRecipient obtained earlier sees the new values at
        // once, because it reads through this object.
        myDao.refresh(this);
    }

    /**
     * Package-private accessor; writeToParcel reads the same session field directly to decide
     * which parcel form to use.
     */
    DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public int describeContents() {
        // Zero tells the framework that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Picks the parcel form. The short form needs an attached session whose database resolves
        // to a name, so the receiver can reopen the same database; otherwise the whole entity is
        // copied.
        if (daoSession == null || DocuSignDB.getDBName(daoSession.getDatabase()) == null) {
            // Marker byte 0 tells createFromParcel that the full field list follows.
            dest.writeByte((byte) 0);     //if object
            dest.writeString(idCheckInformationInput);
            dest.writeString(phoneAuthentication);
            dest.writeString(recipientAttachments);
            dest.writeString(socialAuthentications);
            dest.writeString(accessCode);
            // Nullable boxed and Date fields each get a presence byte. For example,
            // accessCodeStatus null writes only 0, while accessCodeStatus 2 writes 1 and then the
            // int 2; the reader checks the byte before reading the value.
            dest.writeByte((byte) (accessCodeStatus == null ? 0 : 1));
            if (accessCodeStatus != null) {
                dest.writeInt(accessCodeStatus);
            }
            dest.writeString(addAccessCodeToEmail);
            dest.writeString(clientUserId);
            dest.writeString(customFields);
            dest.writeByte((byte) (declinedDateTime == null ? 0 : 1));
            if (declinedDateTime != null) {
                dest.writeLong(declinedDateTime.getTime());
            }
            dest.writeString(declinedReason);
            dest.writeString(defaultRecipient);
            dest.writeByte((byte) (deliveredDateTime == null ? 0 : 1));
            if (deliveredDateTime != null) {
                dest.writeLong(deliveredDateTime.getTime());
            }
            dest.writeString(hostEmail);
            dest.writeString(email);
            dest.writeString(idCheckConfigurationName);
            dest.writeString(inheritEmailNotificationConfiguration);
            dest.writeString(hostName);
            dest.writeString(name);
            dest.writeString(userId);
            dest.writeString(note);
            dest.writeString(recipientId);
            // Booleans travel as a single byte, 1 for true and 0 for false, and are read back by
            // comparing with 1.
            dest.writeByte((byte) (requireIdLookup ? 1 : 0));
            dest.writeString(roleName);
            dest.writeByte((byte) (routingOrder == null ? 0 : 1));
            if (routingOrder != null) {
                dest.writeInt(routingOrder);
            }
            dest.writeByte((byte) (sentDateTime == null ? 0 : 1));
            if (sentDateTime != null) {
                dest.writeLong(sentDateTime.getTime());
            }
            dest.writeString(signatureInfo);
            dest.writeByte((byte) (signedDateTime == null ? 0 : 1));
            if (signedDateTime != null) {
                dest.writeLong(signedDateTime.getTime());
            }
            dest.writeByte((byte) (status == null ? 0 : 1));
            if (status != null) {
                dest.writeInt(status);
            }
            dest.writeString(tabs);
            dest.writeByte((byte) (templateAccessCodeRequired ? 1 : 0));
            dest.writeByte((byte) (templateRequired ? 1 : 0));
            dest.writeByte((byte) (templateLocked ? 1 : 0));
            dest.writeByte((byte) (autoNavigation ? 1 : 0));
            dest.writeByte((byte) (isNameFinal ? 1 : 0));
            dest.writeByte((byte) (isEmailFinal ? 1 : 0));
            dest.writeByte((byte) (type == null ? 0 : 1));
            if (type != null) {
                dest.writeInt(type);
            }
            // Primitive long, so it is always written and read back without a presence byte.
            dest.writeLong(envelope);
        } else {
            // Marker byte 1 means only the database name and the row id follow, so the receiver
            // reads current data from the database instead of a snapshot.
            dest.writeByte((byte) 1);    //if db object String/Long
            dest.writeString(DocuSignDB.getDBName(daoSession.getDatabase()));
            // The receiver reads this id right after the name, so the name must be written first.
            dest.writeLong(id);
        }
    }

    /**
     * Reads the marker byte and then either reloads the row by name and id or rebuilds a detached
     * copy field by field.
     */
    public static final Parcelable.Creator<RecipientModel> CREATOR = new Parcelable.Creator<RecipientModel>() {
        @Override
        public RecipientModel createFromParcel(Parcel source) {
            RecipientModel recipientModel;

            if (source.readByte() == 1) {
                try {
                    // The database name is read before the id, matching the write order, because
                    // Java evaluates the readString call on the left before the where argument.
                    // uniqueOrThrow throws when no row has that id.
                    recipientModel = DocuSignDB.get(source.readString()).getSession().getRecipientModelDao().queryBuilder().
                            where(RecipientModelDao.Properties.Id.eq(source.readLong())).uniqueOrThrow();
                } catch (DataProviderException e) {
                    // A failed database lookup surfaces as a BadParcelableException, so the
                    // unparcelling caller gets the standard parcel failure type.
                    throw new BadParcelableException(e);
                }
            } else {
                // Copy branch: the new entity has no session and a null id, so the active-entity
                // methods on it throw until it is attached.
                recipientModel = new RecipientModel();

                recipientModel.idCheckInformationInput = source.readString();
                recipientModel.phoneAuthentication = source.readString();
                recipientModel.recipientAttachments = source.readString();
                recipientModel.socialAuthentications = source.readString();
                recipientModel.accessCode = source.readString();
                // Each presence byte read here pairs with one written in writeToParcel; adding a
                // field on one side only shifts every later read.
                if (source.readByte() == 1) {
                    recipientModel.accessCodeStatus = source.readInt();
                }
                recipientModel.addAccessCodeToEmail = source.readString();
                recipientModel.clientUserId = source.readString();
                recipientModel.customFields = source.readString();
                if (source.readByte() == 1) {
                    recipientModel.declinedDateTime = new Date(source.readLong());
                }
                recipientModel.declinedReason = source.readString();
                recipientModel.defaultRecipient = source.readString();
                if (source.readByte() == 1) {
                    recipientModel.deliveredDateTime = new Date(source.readLong());
                }
                recipientModel.hostEmail = source.readString();
                recipientModel.email = source.readString();
                recipientModel.idCheckConfigurationName = source.readString();
                recipientModel.inheritEmailNotificationConfiguration = source.readString();
                recipientModel.hostName = source.readString();
                recipientModel.name = source.readString();
                recipientModel.userId = source.readString();
                recipientModel.note = source.readString();
                recipientModel.recipientId = source.readString();
                // Matches the single-byte boolean encoding used by writeToParcel.
                recipientModel.requireIdLookup = source.readByte() == 1;
                recipientModel.roleName = source.readString();
                if (source.readByte() == 1) {
                    recipientModel.routingOrder = source.readInt();
                }
                if (source.readByte() == 1) {
                    recipientModel.sentDateTime = new Date(source.readLong());
                }
                recipientModel.signatureInfo = source.readString();
                if (source.readByte() == 1) {
                    recipientModel.signedDateTime = new Date(source.readLong());
                }
                if (source.readByte() == 1) {
                    recipientModel.status = source.readInt();
                }
                recipientModel.tabs = source.readString();
                recipientModel.templateAccessCodeRequired = source.readByte() == 1;
                recipientModel.templateRequired = source.readByte() == 1;
                recipientModel.templateLocked = source.readByte() == 1;
                recipientModel.autoNavigation = source.readByte() == 1;
                recipientModel.isNameFinal = source.readByte() == 1;
                recipientModel.isEmailFinal = source.readByte() == 1;
                if (source.readByte() == 1) {
                    recipientModel.type = source.readInt();
                }
                // Last value of the full form; nothing follows it in this parcel.
                recipientModel.envelope = source.readLong();

            }
            return recipientModel;
        }

        @Override
        public RecipientModel[] newArray(int size) {
            // Array factory required by Parcelable.Creator; its slots start out null.
            return new RecipientModel[size];
        }
    };

    /**
     * Upserts the recipient row for one envelope. It reuses the row matching envelopeId and r's
     * recipient id, overwrites only the fields assigned below, and inserts or replaces it through
     * the session.
     */
    public static RecipientModel createAndInsert(Recipient r, Long envelopeId, DaoSession daoSession) {
        // unique returns null when no row matches. Two rows with the same envelope and recipient
        // id would make it throw instead, so that pair is expected to stay unique.
        RecipientModel recipientModel = daoSession.getRecipientModelDao().queryBuilder().where(RecipientModelDao.Properties.Envelope.eq(envelopeId),
                RecipientModelDao.Properties.RecipientId.eq(r.getRecipientId())).unique();
        if (recipientModel == null) {
            // When nothing matches, a fresh entity with a null id is used. Columns not assigned
            // below, such as tabs and the template flags, keep their defaults here, but on a
            // reused row they keep their stored values.
            recipientModel = new RecipientModel();
        }
        recipientModel.accessCode = r.getAccessCode();
        // Enum values from the business object are stored as integer codes through EnumDaoHelper,
        // the same conversion DBRecipient uses when reading them back.
        recipientModel.accessCodeStatus = EnumDaoHelper.setEnum(r.getAccessCodeStatus());
        recipientModel.email = r.getEmail();
        recipientModel.name = r.getName();
        recipientModel.hostEmail = r.getHostEmail();
        recipientModel.hostName = r.getHostName();
        recipientModel.userId = r.getUserId();
        recipientModel.note = r.getNote();
        recipientModel.recipientId = r.getRecipientId();
        recipientModel.clientUserId = r.getClientUserId();
        recipientModel.status = EnumDaoHelper.setEnum(r.getStatus());
        recipientModel.routingOrder = r.getRoutingOrder();
        recipientModel.declinedDateTime = r.getDeclined();
        recipientModel.deliveredDateTime = r.getDelivered();
        recipientModel.sentDateTime = r.getSent();
        recipientModel.signedDateTime = r.getSigned();
        recipientModel.type = EnumDaoHelper.setEnum(r.getType());
        // Links the row to its envelope; the lookup above depends on this column on later calls
        // with the same envelope.
        recipientModel.envelope = envelopeId;
        // insertOrReplace writes the row whether or not it already existed, so calling this twice
        // for the same recipient updates the existing row instead of adding a second one.
        daoSession.insertOrReplace(recipientModel);
        return recipientModel;
    }

    /**
     * Creates the wrapper on first use and then returns that same instance, so every caller shares
     * one live view of this entity.
     */
    public DBRecipient getRecipient() {
        if (m_Recipient == null) {
            m_Recipient = new DBRecipient(this);
        }
        return m_Recipient;
    }

    /**
     * Cache for getRecipient. It is not written to the parcel, so a rebuilt entity creates a new
     * wrapper on its first call.
     */
    private DBRecipient m_Recipient;

    /**
     * Recipient view backed by a RecipientModel. Setters change the model's fields at once, but
     * nothing reaches the database until the model's update or createAndInsert runs.
     */
    static class DBRecipient extends Recipient {

        private final RecipientModel mModel;

        /**
         * Private, so getRecipient is the only way to obtain one and each model ends up with at
         * most one cached wrapper.
         */
        private DBRecipient(RecipientModel model) {
            mModel = model;
        }

        @Override
        public void setDelivered(Date delivered) {
            mModel.setDeliveredDateTime(delivered);
        }

        @Override
        public Date getDelivered() {
            return mModel.getDeliveredDateTime();
        }

        @Override
        public void setSent(Date sent) {
            mModel.setSentDateTime(sent);
        }

        @Override
        public Date getSent() {
            return mModel.getSentDateTime();
        }

        @Override
        public void setDeclined(Date declined) {
            mModel.setDeclinedDateTime(declined);
        }

        @Override
        public Date getDeclined() {
            return mModel.getDeclinedDateTime();
        }

        @Override
        public void setSigned(Date signed) {
            mModel.setSignedDateTime(signed);
        }

        @Override
        public Date getSigned() {
            return mModel.getSignedDateTime();
        }

        @Override
        public void setStatus(Status status) {
            // Converts the enum to its stored integer code before writing it to the model.
            mModel.setStatus(EnumDaoHelper.setEnum(status));
        }

        @Override
        public Status getStatus() {
            // Turns the stored code back into a Status with EnumDaoHelper.getEnum.
            return EnumDaoHelper.getEnum(Status.class, mModel.getStatus());
        }

        @Override
        public boolean isTemplateAccessCodeRequired() {
            return mModel.getTemplateAccessCodeRequired();
        }

        @Override
        public void setTemplateAccessCodeRequired(boolean isAccessCodeRequired) {
            mModel.setTemplateAccessCodeRequired(isAccessCodeRequired);
        }

        @Override
        public boolean isTemplateRequired() {
            return mModel.getTemplateRequired();
        }

        @Override
        public void setTemplateRequired(boolean isTemplateRequired) {
            mModel.setTemplateRequired(isTemplateRequired);
        }

        @Override
        public boolean isTemplateLocked() {
            return mModel.getTemplateLocked();
        }

        @Override
        public void setTemplateLocked(boolean isTemplateLocked) {
            mModel.setTemplateLocked(isTemplateLocked);
        }

        @Override
        public String getRoleName() {
            return mModel.getRoleName();
        }

        @Override
        public void setRoleName(String roleName) {
            mModel.setRoleName(roleName);
        }

        @Override
        public String getNote() {
            return mModel.getNote();
        }

        @Override
        public void setNote(String note) {
            mModel.setNote(note);
        }

        @Override
        public boolean isAutoNavigation() {
            return mModel.getAutoNavigation();
        }

        @Override
        public void setAutoNavigation(boolean autoNavigation) {
            mModel.setAutoNavigation(autoNavigation);
        }

        @Override
        public int getRoutingOrder() {
            return mModel.getRoutingOrder();
        }

        @Override
        public void setRoutingOrder(int routingOrder) {
            mModel.setRoutingOrder(routingOrder);
        }

        @Override
        public boolean isRequireIDLookup() {
            return mModel.getRequireIdLookup();
        }

        @Override
        public void setRequireIDLookup(boolean isRequireIDLookup) {
            mModel.setRequireIdLookup(isRequireIDLookup);
        }

        @Override
        public String getAccessCode() {
            return mModel.getAccessCode();
        }

        @Override
        public void setAccessCode(String accessCode) {
            mModel.setAccessCode(accessCode);
        }

        @Override
        public AccessCodeStatus getAccessCodeStatus() {
            // Same integer-code round trip as getStatus, here for the access code status column.
            return EnumDaoHelper.getEnum(AccessCodeStatus.class, mModel.getAccessCodeStatus());
        }

        @Override
        public void setAccessCodeStatus(AccessCodeStatus accessCodeStatus) {
            mModel.setAccessCodeStatus(EnumDaoHelper.setEnum(accessCodeStatus));
        }

        @Override
        public Type getType() {
            return EnumDaoHelper.getEnum(Type.class, mModel.getType());
        }

        @Override
        public void setType(Type type) {
            // Stores the Type as its integer code, the same conversion createAndInsert applies.
            mModel.setType(EnumDaoHelper.setEnum(type));
        }

        @Override
        public String getEmail() {
            return mModel.getEmail();
        }

        @Override
        public void setEmail(String email) {
            mModel.setEmail(email);
        }

        @Override
        public String getName() {
            return mModel.getName();
        }

        @Override
        public void setName(String userName) {
            mModel.setName(userName);
        }

        @Override
        public String getHostEmail() {
            return mModel.getHostEmail();
        }

        @Override
        public void setHostEmail(String hostEmail) {
            mModel.setHostEmail(hostEmail);
        }

        @Override
        public String getHostName() {
            return mModel.getHostName();
        }

        @Override
        public void setHostName(String hostName) {
            mModel.setHostName(hostName);
        }

        @Override
        public void setRecipientId(String recipientId) {
            mModel.setRecipientId(recipientId);
        }

        @Override
        public String getRecipientId() {
            return mModel.getRecipientId();
        }

        @Override
        public String getClientUserId() {
            return mModel.getClientUserId();
        }

        @Override
        public void setClientUserId(String clientUserId) {
            mModel.setClientUserId(clientUserId);
        }

        @Override
        public String getUserId() {
            return mModel.getUserId();
        }

        @Override
        public void setUserId(String userId) {
            mModel.setUserId(userId);
        }

        @Override
        public Tabs getTabs() {
            return new TempTabs();
        }

        @Override
        public void setTabs(Tabs tabs) {
        }

        @Override
        public boolean isNameFinal() {
            return mModel.getIsNameFinal();
        }

        @Override
        public void setNameFinal(boolean isFinal) {
            mModel.setIsNameFinal(isFinal);
        }

        @Override
        public boolean isEmailFinal() {
            return mModel.getIsEmailFinal();
        }

        @Override
        public void setEmailFinal(boolean isFinal) {
            mModel.setIsEmailFinal(isFinal);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcels the backing model rather than any fields of its own, so the model's short or
            // full form decides what the receiver gets.
            dest.writeParcelable(mModel, 0);
        }

        public static final Parcelable.Creator<DBRecipient> CREATOR = new Parcelable.Creator<DBRecipient>() {
            public DBRecipient createFromParcel(Parcel in) {
                // Restores the model with this creator's class loader and returns that model's
                // cached wrapper, so the view always comes back bound to a RecipientModel.
                return ((RecipientModel)in.readParcelable(getClass().getClassLoader())).getRecipient();
            }

            public DBRecipient[] newArray(int length) {
                return new DBRecipient[length];
            }
        };
    }

    /**
     * Read-only view that shows a list of entities as Recipients without copying them.
     * AbstractList rejects add and set, and changes to the backing list show through at once.
     */
    public static class WrapperList extends AbstractList<Recipient> {



        public WrapperList(List<RecipientModel> models) {
            m_Models = models;
        }

        @Override
        public Recipient get(int location) {
            // Returns the entity's cached wrapper, so calling get twice at the same index yields
            // the same Recipient object.
            return m_Models.get(location).getRecipient();
        }

        @Override
        public int size() {
            // Delegates to the backing list, so the size reflects any later additions or removals
            // there.
            return m_Models.size();
        }

        /**
         * Backing list, stored as given and not copied, so the view and its creator share it.
         */
        private List<RecipientModel> m_Models;
    }
}
