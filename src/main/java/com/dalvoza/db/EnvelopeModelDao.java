/*
 * Maps EnvelopeModel objects to rows of the SQLite "envelope" table through greenDAO's
 * AbstractDao, with a Long key held in the "_id" column. createTable and dropTable manage the
 * schema. bindValues copies an entity's fields into a prepared statement. readEntity, readKey and
 * the refreshing readEntity overload turn cursor rows back into objects. After an insert,
 * updateKeyAfterInsert writes the new row id back into the entity, and attachEntity links loaded
 * or saved entities to the session. Four lists must keep the same 32-column order: the Properties
 * ordinals, the CREATE TABLE columns, the 1-based bind indices and the cursor offsets. Changing
 * one without the others shifts every later field.
 */
package com.dalvoza.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import java.util.Date;

/** 
 * DAO for table "envelope".
*/
public class EnvelopeModelDao extends AbstractDao<EnvelopeModel, Long> {

    /**
     * Table name used by the base class. createTable, dropTable and the index statement spell the
     * same name out as literals, so renaming means editing all of them.
     */
    public static final String TABLENAME = "envelope";

    /**
     * Properties of entity EnvelopeModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal equals the cursor offset used in readEntity and is one less than the bind
         * index used in bindValues. Only this property is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AllowReassign = new Property(1, Boolean.class, "allowReassign", false, "ALLOW_REASSIGN");
        public final static Property Asynchronous = new Property(2, Boolean.class, "asynchronous", false, "ASYNCHRONOUS");
        public final static Property AuthoritativeCopy = new Property(3, Boolean.class, "authoritativeCopy", false, "AUTHORITATIVE_COPY");
        public final static Property CertificateUri = new Property(4, String.class, "certificateUri", false, "CERTIFICATE_URI");
        public final static Property CompletedDateTime = new Property(5, Date.class, "completedDateTime", false, "COMPLETED_DATE_TIME");
        public final static Property CreatedDateTime = new Property(6, Date.class, "createdDateTime", false, "CREATED_DATE_TIME");
        public final static Property CustomFieldsUri = new Property(7, String.class, "customFieldsUri", false, "CUSTOM_FIELDS_URI");
        public final static Property DeclinedDateTime = new Property(8, Date.class, "declinedDateTime", false, "DECLINED_DATE_TIME");
        public final static Property DeletedDateTime = new Property(9, Date.class, "deletedDateTime", false, "DELETED_DATE_TIME");
        public final static Property DeliveredDateTime = new Property(10, Date.class, "deliveredDateTime", false, "DELIVERED_DATE_TIME");
        public final static Property DocumentsCombinedUri = new Property(11, String.class, "documentsCombinedUri", false, "DOCUMENTS_COMBINED_URI");
        public final static Property DocumentsUri = new Property(12, String.class, "documentsUri", false, "DOCUMENTS_URI");
        public final static Property EmailBlurb = new Property(13, String.class, "emailBlurb", false, "EMAIL_BLURB");
        public final static Property EmailSubject = new Property(14, String.class, "emailSubject", false, "EMAIL_SUBJECT");
        public final static Property EnableWetSign = new Property(15, Boolean.class, "enableWetSign", false, "ENABLE_WET_SIGN");
        public final static Property EnforceSignerVisibility = new Property(16, Boolean.class, "enforceSignerVisibility", false, "ENFORCE_SIGNER_VISIBILITY");
        /**
         * Ordinal 17 is the only column created as NOT NULL UNIQUE. bindValues binds it without a
         * null check and readEntity reads it without one, unlike every other field.
         */
        public final static Property EnvelopeId = new Property(17, String.class, "envelopeId", false, "ENVELOPE_ID");
        public final static Property EnvelopeUri = new Property(18, String.class, "envelopeUri", false, "ENVELOPE_URI");
        public final static Property NotificationUri = new Property(19, String.class, "notificationUri", false, "NOTIFICATION_URI");
        public final static Property OwnerName = new Property(20, String.class, "ownerName", false, "OWNER_NAME");
        public final static Property RecipientsUri = new Property(21, String.class, "recipientsUri", false, "RECIPIENTS_URI");
        public final static Property SenderCompany = new Property(22, String.class, "senderCompany", false, "SENDER_COMPANY");
        public final static Property SenderEmail = new Property(23, String.class, "senderEmail", false, "SENDER_EMAIL");
        public final static Property SenderName = new Property(24, String.class, "senderName", false, "SENDER_NAME");
        public final static Property SenderUserId = new Property(25, String.class, "senderUserId", false, "SENDER_USER_ID");
        public final static Property SentDateTime = new Property(26, Date.class, "sentDateTime", false, "SENT_DATE_TIME");
        public final static Property SigningLocation = new Property(27, String.class, "signingLocation", false, "SIGNING_LOCATION");
        /**
         * Status is stored as a plain INTEGER with no conversion, so whatever numeric meaning
         * callers give it is kept exactly as written.
         */
        public final static Property Status = new Property(28, Integer.class, "status", false, "STATUS");
        public final static Property StatusChangedDateTime = new Property(29, Date.class, "statusChangedDateTime", false, "STATUS_CHANGED_DATE_TIME");
        public final static Property VoidedDateTime = new Property(30, Date.class, "voidedDateTime", false, "VOIDED_DATE_TIME");
        public final static Property VoidedReason = new Property(31, String.class, "voidedReason", false, "VOIDED_REASON");
    };

    /**
     * Session handed to each attached entity in attachEntity. It stays null when the
     * single-argument constructor is used.
     */
    private DaoSession daoSession;


    /**
     * Built without a session. attachEntity then passes null to __setDaoSession for every entity
     * it handles.
     */
    public EnvelopeModelDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes both to the base class and to the local field, because attachEntity reads
     * the local copy.
     */
    public EnvelopeModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same "IF NOT EXISTS " prefix is used for both the table and its index, so a repeated
        // call with ifNotExists true skips both instead of failing on either.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Booleans are stored as INTEGER 0/1 and Dates as INTEGER epoch milliseconds, matching the
        // conversions in bindValues and readEntity. "_id INTEGER PRIMARY KEY" makes the key an
        // alias of SQLite's rowid, so an insert that leaves it NULL gets an id assigned by SQLite.
        // An extra index on ENVELOPE_ID is created right after the table.
        db.execSQL("CREATE TABLE " + constraint + "'envelope' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ALLOW_REASSIGN' INTEGER," + // 1: allowReassign
                "'ASYNCHRONOUS' INTEGER," + // 2: asynchronous
                "'AUTHORITATIVE_COPY' INTEGER," + // 3: authoritativeCopy
                "'CERTIFICATE_URI' TEXT," + // 4: certificateUri
                "'COMPLETED_DATE_TIME' INTEGER," + // 5: completedDateTime
                "'CREATED_DATE_TIME' INTEGER," + // 6: createdDateTime
                "'CUSTOM_FIELDS_URI' TEXT," + // 7: customFieldsUri
                "'DECLINED_DATE_TIME' INTEGER," + // 8: declinedDateTime
                "'DELETED_DATE_TIME' INTEGER," + // 9: deletedDateTime
                "'DELIVERED_DATE_TIME' INTEGER," + // 10: deliveredDateTime
                "'DOCUMENTS_COMBINED_URI' TEXT," + // 11: documentsCombinedUri
                "'DOCUMENTS_URI' TEXT," + // 12: documentsUri
                "'EMAIL_BLURB' TEXT," + // 13: emailBlurb
                "'EMAIL_SUBJECT' TEXT," + // 14: emailSubject
                "'ENABLE_WET_SIGN' INTEGER," + // 15: enableWetSign
                "'ENFORCE_SIGNER_VISIBILITY' INTEGER," + // 16: enforceSignerVisibility
                "'ENVELOPE_ID' TEXT NOT NULL UNIQUE ," + // 17: envelopeId
                "'ENVELOPE_URI' TEXT," + // 18: envelopeUri
                "'NOTIFICATION_URI' TEXT," + // 19: notificationUri
                "'OWNER_NAME' TEXT," + // 20: ownerName
                "'RECIPIENTS_URI' TEXT," + // 21: recipientsUri
                "'SENDER_COMPANY' TEXT," + // 22: senderCompany
                "'SENDER_EMAIL' TEXT," + // 23: senderEmail
                "'SENDER_NAME' TEXT," + // 24: senderName
                "'SENDER_USER_ID' TEXT," + // 25: senderUserId
                "'SENT_DATE_TIME' INTEGER," + // 26: sentDateTime
                "'SIGNING_LOCATION' TEXT," + // 27: signingLocation
                "'STATUS' INTEGER," + // 28: status
                "'STATUS_CHANGED_DATE_TIME' INTEGER," + // 29: statusChangedDateTime
                "'VOIDED_DATE_TIME' INTEGER," + // 30: voidedDateTime
                "'VOIDED_REASON' TEXT);"); // 31: voidedReason
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_envelope_ENVELOPE_ID ON envelope" +
                " (ENVELOPE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Only the table is dropped by name. In SQLite, dropping a table also removes its indexes,
        // including IDX_envelope_ENVELOPE_ID.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'envelope'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EnvelopeModel entity) {
        // Statements are reused across entities, and every nullable field below is skipped when
        // null. Clearing first makes those skipped parameters NULL instead of keeping a value
        // bound for the previous entity.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, which lets SQLite pick the rowid.
        // updateKeyAfterInsert then copies that value back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Boolean to long: true binds 1, false binds 0, and null binds nothing so the column stays
        // NULL. readEntity turns any nonzero value back into true.
        Boolean allowReassign = entity.getAllowReassign();
        if (allowReassign != null) {
            stmt.bindLong(2, allowReassign ? 1L: 0L);
        }
 
        Boolean asynchronous = entity.getAsynchronous();
        if (asynchronous != null) {
            stmt.bindLong(3, asynchronous ? 1L: 0L);
        }
 
        Boolean authoritativeCopy = entity.getAuthoritativeCopy();
        if (authoritativeCopy != null) {
            stmt.bindLong(4, authoritativeCopy ? 1L: 0L);
        }
 
        String certificateUri = entity.getCertificateUri();
        if (certificateUri != null) {
            stmt.bindString(5, certificateUri);
        }
 
        // Dates are bound as getTime() milliseconds. For example, a Date 1500 ms after the epoch
        // is stored as 1500, and readEntity rebuilds it with new Date(1500).
        Date completedDateTime = entity.getCompletedDateTime();
        if (completedDateTime != null) {
            stmt.bindLong(6, completedDateTime.getTime());
        }
 
        Date createdDateTime = entity.getCreatedDateTime();
        if (createdDateTime != null) {
            stmt.bindLong(7, createdDateTime.getTime());
        }
 
        String customFieldsUri = entity.getCustomFieldsUri();
        if (customFieldsUri != null) {
            stmt.bindString(8, customFieldsUri);
        }
 
        Date declinedDateTime = entity.getDeclinedDateTime();
        if (declinedDateTime != null) {
            stmt.bindLong(9, declinedDateTime.getTime());
        }
 
        Date deletedDateTime = entity.getDeletedDateTime();
        if (deletedDateTime != null) {
            stmt.bindLong(10, deletedDateTime.getTime());
        }
 
        Date deliveredDateTime = entity.getDeliveredDateTime();
        if (deliveredDateTime != null) {
            stmt.bindLong(11, deliveredDateTime.getTime());
        }
 
        String documentsCombinedUri = entity.getDocumentsCombinedUri();
        if (documentsCombinedUri != null) {
            stmt.bindString(12, documentsCombinedUri);
        }
 
        String documentsUri = entity.getDocumentsUri();
        if (documentsUri != null) {
            stmt.bindString(13, documentsUri);
        }
 
        String emailBlurb = entity.getEmailBlurb();
        if (emailBlurb != null) {
            stmt.bindString(14, emailBlurb);
        }
 
        String emailSubject = entity.getEmailSubject();
        if (emailSubject != null) {
            stmt.bindString(15, emailSubject);
        }
 
        Boolean enableWetSign = entity.getEnableWetSign();
        if (enableWetSign != null) {
            stmt.bindLong(16, enableWetSign ? 1L: 0L);
        }
 
        Boolean enforceSignerVisibility = entity.getEnforceSignerVisibility();
        if (enforceSignerVisibility != null) {
            stmt.bindLong(17, enforceSignerVisibility ? 1L: 0L);
        }
 
        // Bound without a null check. Android's SQLiteStatement.bindString throws
        // IllegalArgumentException for a null value, so a caller must set envelopeId before insert
        // or update, as the NOT NULL column also requires.
        stmt.bindString(18, entity.getEnvelopeId());
 
        String envelopeUri = entity.getEnvelopeUri();
        if (envelopeUri != null) {
            stmt.bindString(19, envelopeUri);
        }
 
        String notificationUri = entity.getNotificationUri();
        if (notificationUri != null) {
            stmt.bindString(20, notificationUri);
        }
 
        String ownerName = entity.getOwnerName();
        if (ownerName != null) {
            stmt.bindString(21, ownerName);
        }
 
        String recipientsUri = entity.getRecipientsUri();
        if (recipientsUri != null) {
            stmt.bindString(22, recipientsUri);
        }
 
        String senderCompany = entity.getSenderCompany();
        if (senderCompany != null) {
            stmt.bindString(23, senderCompany);
        }
 
        String senderEmail = entity.getSenderEmail();
        if (senderEmail != null) {
            stmt.bindString(24, senderEmail);
        }
 
        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(25, senderName);
        }
 
        String senderUserId = entity.getSenderUserId();
        if (senderUserId != null) {
            stmt.bindString(26, senderUserId);
        }
 
        Date sentDateTime = entity.getSentDateTime();
        if (sentDateTime != null) {
            stmt.bindLong(27, sentDateTime.getTime());
        }
 
        String signingLocation = entity.getSigningLocation();
        if (signingLocation != null) {
            stmt.bindString(28, signingLocation);
        }
 
        // The Integer is unboxed and widened to long for bindLong. A null status leaves column 29
        // NULL.
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(29, status);
        }
 
        Date statusChangedDateTime = entity.getStatusChangedDateTime();
        if (statusChangedDateTime != null) {
            stmt.bindLong(30, statusChangedDateTime.getTime());
        }
 
        Date voidedDateTime = entity.getVoidedDateTime();
        if (voidedDateTime != null) {
            stmt.bindLong(31, voidedDateTime.getTime());
        }
 
        // Index 32 is the last of the 32 columns. Any column added later must take the next index
        // here and offset 32 in both readEntity methods.
        String voidedReason = entity.getVoidedReason();
        if (voidedReason != null) {
            stmt.bindString(32, voidedReason);
        }
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(EnvelopeModel entity) {
        // The base class does its own attach work first. The entity then receives the session,
        // which it can use to reach other DAOs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0, the same position readEntity uses for the id. A NULL there
        // yields a null key instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EnvelopeModel readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the constructor, so the argument order must match that
        // constructor's parameter order exactly. offset is the cursor column where this entity's
        // columns begin, which allows reading from rows whose first column is not "_id". Booleans
        // are read as getShort(...) != 0, so a stored 1 becomes true and 0 becomes false. Dates
        // are rebuilt from milliseconds, and any NULL column becomes a null field.
        EnvelopeModel entity = new EnvelopeModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // allowReassign
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // asynchronous
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // authoritativeCopy
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // certificateUri
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // completedDateTime
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // createdDateTime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // customFieldsUri
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // declinedDateTime
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // deletedDateTime
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // deliveredDateTime
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // documentsCombinedUri
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // documentsUri
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // emailBlurb
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // emailSubject
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // enableWetSign
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // enforceSignerVisibility
            cursor.getString(offset + 17), // envelopeId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // envelopeUri
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // notificationUri
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // ownerName
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // recipientsUri
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // senderCompany
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // senderEmail
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // senderName
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // senderUserId
            cursor.isNull(offset + 26) ? null : new java.util.Date(cursor.getLong(offset + 26)), // sentDateTime
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // signingLocation
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28), // status
            cursor.isNull(offset + 29) ? null : new java.util.Date(cursor.getLong(offset + 29)), // statusChangedDateTime
            cursor.isNull(offset + 30) ? null : new java.util.Date(cursor.getLong(offset + 30)), // voidedDateTime
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31) // voidedReason
        );
        // The returned object is not yet attached. The base class decides when to call
        // attachEntity.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EnvelopeModel entity, int offset) {
        // Overwrites every field of an existing entity from the row at offset, including setting
        // fields to null where the column is NULL. Nothing the entity held before survives unless
        // the row holds the same value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAllowReassign(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setAsynchronous(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setAuthoritativeCopy(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setCertificateUri(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCompletedDateTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setCreatedDateTime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setCustomFieldsUri(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDeclinedDateTime(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setDeletedDateTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setDeliveredDateTime(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setDocumentsCombinedUri(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDocumentsUri(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEmailBlurb(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setEmailSubject(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setEnableWetSign(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setEnforceSignerVisibility(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        // No isNull check here, unlike the other fields. The column is declared NOT NULL, so
        // stored rows are expected to always have a value.
        entity.setEnvelopeId(cursor.getString(offset + 17));
        entity.setEnvelopeUri(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setNotificationUri(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setOwnerName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setRecipientsUri(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setSenderCompany(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setSenderEmail(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setSenderName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setSenderUserId(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setSentDateTime(cursor.isNull(offset + 26) ? null : new java.util.Date(cursor.getLong(offset + 26)));
        entity.setSigningLocation(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        // getInt reads the stored value back as an int. A NULL column gives a null status instead
        // of 0.
        entity.setStatus(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setStatusChangedDateTime(cursor.isNull(offset + 29) ? null : new java.util.Date(cursor.getLong(offset + 29)));
        entity.setVoidedDateTime(cursor.isNull(offset + 30) ? null : new java.util.Date(cursor.getLong(offset + 30)));
        // Offset 31 is the last column, which keeps this method aligned with bind index 32 in
        // bindValues.
        entity.setVoidedReason(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EnvelopeModel entity, long rowId) {
        // SQLite returns the rowid of the inserted row, and because "_id" aliases rowid, this is
        // the primary key. For example, an entity inserted with a null id that receives row 7 now
        // reports getId() == 7, and the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EnvelopeModel entity) {
        // A null entity yields a null key instead of throwing. For a non-null entity whose id is
        // still unset, the key is also null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run update operations on this table, not only
        // inserts, loads and deletes.
        return true;
    }
    
}
