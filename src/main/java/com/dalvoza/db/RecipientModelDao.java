/*
 * Maps RecipientModel entities to and from the SQLite table "recipient" for greenDAO. It creates
 * and drops the table and its envelope index, binds an entity's fields into an insert or update
 * statement, and rebuilds entities from cursor rows. It also runs a cached per-envelope query that
 * lists recipients in routing order. One column order ties everything together: a Properties
 * ordinal, its position in createTable, its bind index minus one and its cursor offset all name
 * the same column. Adding or moving a column means changing all four in step.
 */
package com.dalvoza.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "recipient".
*/
public class RecipientModelDao extends AbstractDao<RecipientModel, Long> {

    /**
     * Table name used by greenDAO when it generates SQL for this DAO.
     */
    public static final String TABLENAME = "recipient";

    /**
     * Properties of entity RecipientModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property records its ordinal, Java type, field name, whether it is the primary key,
         * and its column name. Only Id is flagged as the key, and its column is "_id", which is
         * the name Android cursor adapters expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IdCheckInformationInput = new Property(1, String.class, "idCheckInformationInput", false, "ID_CHECK_INFORMATION_INPUT");
        public final static Property PhoneAuthentication = new Property(2, String.class, "phoneAuthentication", false, "PHONE_AUTHENTICATION");
        public final static Property RecipientAttachments = new Property(3, String.class, "recipientAttachments", false, "RECIPIENT_ATTACHMENTS");
        public final static Property SocialAuthentications = new Property(4, String.class, "socialAuthentications", false, "SOCIAL_AUTHENTICATIONS");
        public final static Property AccessCode = new Property(5, String.class, "accessCode", false, "ACCESS_CODE");
        /**
         * Boxed Integer columns are nullable INTEGERs: a null value is left unbound and a NULL is
         * read back as null.
         */
        public final static Property AccessCodeStatus = new Property(6, Integer.class, "accessCodeStatus", false, "ACCESS_CODE_STATUS");
        public final static Property AddAccessCodeToEmail = new Property(7, String.class, "addAccessCodeToEmail", false, "ADD_ACCESS_CODE_TO_EMAIL");
        public final static Property ClientUserId = new Property(8, String.class, "clientUserId", false, "CLIENT_USER_ID");
        public final static Property CustomFields = new Property(9, String.class, "customFields", false, "CUSTOM_FIELDS");
        /**
         * Date properties are stored as INTEGER milliseconds since the epoch, via getTime() on
         * write and new Date(long) on read.
         */
        public final static Property DeclinedDateTime = new Property(10, java.util.Date.class, "declinedDateTime", false, "DECLINED_DATE_TIME");
        public final static Property DeclinedReason = new Property(11, String.class, "declinedReason", false, "DECLINED_REASON");
        public final static Property DefaultRecipient = new Property(12, String.class, "defaultRecipient", false, "DEFAULT_RECIPIENT");
        public final static Property DeliveredDateTime = new Property(13, java.util.Date.class, "deliveredDateTime", false, "DELIVERED_DATE_TIME");
        public final static Property HostEmail = new Property(14, String.class, "hostEmail", false, "HOST_EMAIL");
        public final static Property Email = new Property(15, String.class, "email", false, "EMAIL");
        public final static Property IdCheckConfigurationName = new Property(16, String.class, "idCheckConfigurationName", false, "ID_CHECK_CONFIGURATION_NAME");
        public final static Property InheritEmailNotificationConfiguration = new Property(17, String.class, "inheritEmailNotificationConfiguration", false, "INHERIT_EMAIL_NOTIFICATION_CONFIGURATION");
        public final static Property HostName = new Property(18, String.class, "hostName", false, "HOST_NAME");
        public final static Property Name = new Property(19, String.class, "name", false, "NAME");
        public final static Property UserId = new Property(20, String.class, "userId", false, "USER_ID");
        public final static Property Note = new Property(21, String.class, "note", false, "NOTE");
        public final static Property RecipientId = new Property(22, String.class, "recipientId", false, "RECIPIENT_ID");
        /**
         * Primitive boolean properties map to INTEGER NOT NULL columns that hold 0 or 1 and are
         * always bound, never skipped.
         */
        public final static Property RequireIdLookup = new Property(23, boolean.class, "requireIdLookup", false, "REQUIRE_ID_LOOKUP");
        public final static Property RoleName = new Property(24, String.class, "roleName", false, "ROLE_NAME");
        public final static Property RoutingOrder = new Property(25, Integer.class, "routingOrder", false, "ROUTING_ORDER");
        public final static Property SentDateTime = new Property(26, java.util.Date.class, "sentDateTime", false, "SENT_DATE_TIME");
        public final static Property SignatureInfo = new Property(27, String.class, "signatureInfo", false, "SIGNATURE_INFO");
        public final static Property SignedDateTime = new Property(28, java.util.Date.class, "signedDateTime", false, "SIGNED_DATE_TIME");
        public final static Property Status = new Property(29, Integer.class, "status", false, "STATUS");
        public final static Property Tabs = new Property(30, String.class, "tabs", false, "TABS");
        public final static Property TemplateAccessCodeRequired = new Property(31, boolean.class, "templateAccessCodeRequired", false, "TEMPLATE_ACCESS_CODE_REQUIRED");
        public final static Property TemplateRequired = new Property(32, boolean.class, "templateRequired", false, "TEMPLATE_REQUIRED");
        public final static Property TemplateLocked = new Property(33, boolean.class, "templateLocked", false, "TEMPLATE_LOCKED");
        public final static Property AutoNavigation = new Property(34, boolean.class, "autoNavigation", false, "AUTO_NAVIGATION");
        public final static Property IsNameFinal = new Property(35, boolean.class, "isNameFinal", false, "IS_NAME_FINAL");
        public final static Property IsEmailFinal = new Property(36, boolean.class, "isEmailFinal", false, "IS_EMAIL_FINAL");
        public final static Property Type = new Property(37, Integer.class, "type", false, "TYPE");
        /**
         * Primitive long, so the column is NOT NULL and indexed; _queryEnvelopeModel_Recipients
         * matches its value to gather the recipients of one envelope.
         */
        public final static Property Envelope = new Property(38, long.class, "envelope", false, "ENVELOPE");
    }

    /**
     * Null when the single-argument constructor is used, in which case attachEntity hands null to
     * each entity.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first relation lookup and reused afterwards; guarded by synchronizing on
     * this DAO.
     */
    private Query<RecipientModel> envelopeModel_RecipientsQuery;

    public RecipientModelDao(DaoConfig config) {
        super(config);
    }

    /**
     * This constructor keeps the session so that attachEntity can pass it to each entity it loads.
     */
    public RecipientModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement starts "CREATE TABLE IF NOT EXISTS 'recipient' ("
        // and the index statement becomes "CREATE INDEX IF NOT EXISTS IDX_recipient_ENVELOPE ...",
        // so running both on an existing schema does nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // String fields become TEXT, Integer and Date fields become nullable INTEGER, and
        // primitive booleans and the envelope key become INTEGER NOT NULL. The ENVELOPE index
        // created next serves the per-envelope lookup.
        db.execSQL("CREATE TABLE " + constraint + "'recipient' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ID_CHECK_INFORMATION_INPUT' TEXT," + // 1: idCheckInformationInput
                "'PHONE_AUTHENTICATION' TEXT," + // 2: phoneAuthentication
                "'RECIPIENT_ATTACHMENTS' TEXT," + // 3: recipientAttachments
                "'SOCIAL_AUTHENTICATIONS' TEXT," + // 4: socialAuthentications
                "'ACCESS_CODE' TEXT," + // 5: accessCode
                "'ACCESS_CODE_STATUS' INTEGER," + // 6: accessCodeStatus
                "'ADD_ACCESS_CODE_TO_EMAIL' TEXT," + // 7: addAccessCodeToEmail
                "'CLIENT_USER_ID' TEXT," + // 8: clientUserId
                "'CUSTOM_FIELDS' TEXT," + // 9: customFields
                "'DECLINED_DATE_TIME' INTEGER," + // 10: declinedDateTime
                "'DECLINED_REASON' TEXT," + // 11: declinedReason
                "'DEFAULT_RECIPIENT' TEXT," + // 12: defaultRecipient
                "'DELIVERED_DATE_TIME' INTEGER," + // 13: deliveredDateTime
                "'HOST_EMAIL' TEXT," + // 14: hostEmail
                "'EMAIL' TEXT," + // 15: email
                "'ID_CHECK_CONFIGURATION_NAME' TEXT," + // 16: idCheckConfigurationName
                "'INHERIT_EMAIL_NOTIFICATION_CONFIGURATION' TEXT," + // 17: inheritEmailNotificationConfiguration
                "'HOST_NAME' TEXT," + // 18: hostName
                "'NAME' TEXT," + // 19: name
                "'USER_ID' TEXT," + // 20: userId
                "'NOTE' TEXT," + // 21: note
                "'RECIPIENT_ID' TEXT," + // 22: recipientId
                "'REQUIRE_ID_LOOKUP' INTEGER NOT NULL," + // 23: requireIdLookup
                "'ROLE_NAME' TEXT," + // 24: roleName
                "'ROUTING_ORDER' INTEGER," + // 25: routingOrder
                "'SENT_DATE_TIME' INTEGER," + // 26: sentDateTime
                "'SIGNATURE_INFO' TEXT," + // 27: signatureInfo
                "'SIGNED_DATE_TIME' INTEGER," + // 28: signedDateTime
                "'STATUS' INTEGER," + // 29: status
                "'TABS' TEXT," + // 30: tabs
                "'TEMPLATE_ACCESS_CODE_REQUIRED' INTEGER NOT NULL," + // 31: templateAccessCodeRequired
                "'TEMPLATE_REQUIRED' INTEGER NOT NULL," + // 32: templateRequired
                "'TEMPLATE_LOCKED' INTEGER NOT NULL," + // 33: templateLocked
                "'AUTO_NAVIGATION' INTEGER NOT NULL," + // 34: autoNavigation
                "'IS_NAME_FINAL' INTEGER NOT NULL," + // 35: isNameFinal
                "'IS_EMAIL_FINAL' INTEGER NOT NULL," + // 36: isEmailFinal
                "'TYPE' INTEGER," + // 37: type
                "'ENVELOPE' INTEGER NOT NULL);"); // 38: envelope
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_recipient_ENVELOPE ON recipient (ENVELOPE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this runs "DROP TABLE IF EXISTS 'recipient'"; SQLite removes the
        // table's indexes together with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'recipient'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RecipientModel entity) {
        // The statement may be reused from one entity to the next. Clearing first makes every
        // parameter skipped below NULL instead of the value left by the previous entity.
        stmt.clearBindings();

        // A null id is left unbound, so the row gets NULL for the INTEGER PRIMARY KEY and SQLite
        // assigns a new rowid; updateKeyAfterInsert then copies that rowid back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String idCheckInformationInput = entity.getIdCheckInformationInput();
        if (idCheckInformationInput != null) {
            // Bind indices are 1-based, so each one is the property's ordinal plus one; here
            // ordinal 1 binds at index 2.
            stmt.bindString(2, idCheckInformationInput);
        }

        String phoneAuthentication = entity.getPhoneAuthentication();
        if (phoneAuthentication != null) {
            stmt.bindString(3, phoneAuthentication);
        }

        String recipientAttachments = entity.getRecipientAttachments();
        if (recipientAttachments != null) {
            stmt.bindString(4, recipientAttachments);
        }

        String socialAuthentications = entity.getSocialAuthentications();
        if (socialAuthentications != null) {
            stmt.bindString(5, socialAuthentications);
        }

        String accessCode = entity.getAccessCode();
        if (accessCode != null) {
            stmt.bindString(6, accessCode);
        }

        Integer accessCodeStatus = entity.getAccessCodeStatus();
        if (accessCodeStatus != null) {
            // Integer columns are bound with bindLong; an Integer widens to long without loss.
            stmt.bindLong(7, accessCodeStatus);
        }

        String addAccessCodeToEmail = entity.getAddAccessCodeToEmail();
        if (addAccessCodeToEmail != null) {
            stmt.bindString(8, addAccessCodeToEmail);
        }

        String clientUserId = entity.getClientUserId();
        if (clientUserId != null) {
            stmt.bindString(9, clientUserId);
        }

        String customFields = entity.getCustomFields();
        if (customFields != null) {
            stmt.bindString(10, customFields);
        }

        java.util.Date declinedDateTime = entity.getDeclinedDateTime();
        if (declinedDateTime != null) {
            // Dates are bound as their millisecond value, e.g. a Date one second after the epoch
            // binds 1000.
            stmt.bindLong(11, declinedDateTime.getTime());
        }

        String declinedReason = entity.getDeclinedReason();
        if (declinedReason != null) {
            stmt.bindString(12, declinedReason);
        }

        String defaultRecipient = entity.getDefaultRecipient();
        if (defaultRecipient != null) {
            stmt.bindString(13, defaultRecipient);
        }

        java.util.Date deliveredDateTime = entity.getDeliveredDateTime();
        if (deliveredDateTime != null) {
            stmt.bindLong(14, deliveredDateTime.getTime());
        }

        String hostEmail = entity.getHostEmail();
        if (hostEmail != null) {
            stmt.bindString(15, hostEmail);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(16, email);
        }

        String idCheckConfigurationName = entity.getIdCheckConfigurationName();
        if (idCheckConfigurationName != null) {
            stmt.bindString(17, idCheckConfigurationName);
        }

        String inheritEmailNotificationConfiguration = entity.getInheritEmailNotificationConfiguration();
        if (inheritEmailNotificationConfiguration != null) {
            stmt.bindString(18, inheritEmailNotificationConfiguration);
        }

        String hostName = entity.getHostName();
        if (hostName != null) {
            stmt.bindString(19, hostName);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(20, name);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(21, userId);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(22, note);
        }

        String recipientId = entity.getRecipientId();
        if (recipientId != null) {
            stmt.bindString(23, recipientId);
        }
        // The primitive boolean is bound as 1 or 0 even when false, which keeps the NOT NULL
        // column filled; getRequireIdLookup returns a primitive, so there is no null case.
        stmt.bindLong(24, entity.getRequireIdLookup() ? 1L : 0L);

        String roleName = entity.getRoleName();
        if (roleName != null) {
            stmt.bindString(25, roleName);
        }

        Integer routingOrder = entity.getRoutingOrder();
        if (routingOrder != null) {
            stmt.bindLong(26, routingOrder);
        }

        java.util.Date sentDateTime = entity.getSentDateTime();
        if (sentDateTime != null) {
            stmt.bindLong(27, sentDateTime.getTime());
        }

        String signatureInfo = entity.getSignatureInfo();
        if (signatureInfo != null) {
            stmt.bindString(28, signatureInfo);
        }

        java.util.Date signedDateTime = entity.getSignedDateTime();
        if (signedDateTime != null) {
            stmt.bindLong(29, signedDateTime.getTime());
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(30, status);
        }

        String tabs = entity.getTabs();
        if (tabs != null) {
            stmt.bindString(31, tabs);
        }
        // The six template and navigation flags at indices 32 to 37 follow the same 1-or-0 rule as
        // index 24.
        stmt.bindLong(32, entity.getTemplateAccessCodeRequired() ? 1L : 0L);
        stmt.bindLong(33, entity.getTemplateRequired() ? 1L : 0L);
        stmt.bindLong(34, entity.getTemplateLocked() ? 1L : 0L);
        stmt.bindLong(35, entity.getAutoNavigation() ? 1L : 0L);
        stmt.bindLong(36, entity.getIsNameFinal() ? 1L : 0L);
        stmt.bindLong(37, entity.getIsEmailFinal() ? 1L : 0L);

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(38, type);
        }
        // The envelope key is always bound, matching its NOT NULL column; a value never set on the
        // entity binds as whatever getEnvelope returns.
        stmt.bindLong(39, entity.getEnvelope());
    }

    @Override
    protected void attachEntity(RecipientModel entity) {
        // After the base class attaches the entity, the entity gets this DAO's session so it can
        // resolve its own relations.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first entity column, offset + 0. A NULL there yields null rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public RecipientModel readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns start, so the same code reads a
        // row whose entity columns do not begin at column 0. Nullable columns are checked with
        // isNull first, so a NULL stays null instead of reading as 0. NOT NULL flags are read with
        // getShort and any non-zero value counts as true, and the envelope is read directly with
        // getLong.
        RecipientModel entity = new RecipientModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idCheckInformationInput
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phoneAuthentication
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // recipientAttachments
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // socialAuthentications
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // accessCode
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // accessCodeStatus
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // addAccessCodeToEmail
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // clientUserId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // customFields
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // declinedDateTime
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // declinedReason
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // defaultRecipient
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // deliveredDateTime
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // hostEmail
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // email
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // idCheckConfigurationName
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // inheritEmailNotificationConfiguration
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // hostName
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // name
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // userId
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // note
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // recipientId
            cursor.getShort(offset + 23) != 0, // requireIdLookup
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // roleName
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // routingOrder
            cursor.isNull(offset + 26) ? null : new java.util.Date(cursor.getLong(offset + 26)), // sentDateTime
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // signatureInfo
            cursor.isNull(offset + 28) ? null : new java.util.Date(cursor.getLong(offset + 28)), // signedDateTime
            cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29), // status
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // tabs
            cursor.getShort(offset + 31) != 0, // templateAccessCodeRequired
            cursor.getShort(offset + 32) != 0, // templateRequired
            cursor.getShort(offset + 33) != 0, // templateLocked
            cursor.getShort(offset + 34) != 0, // autoNavigation
            cursor.getShort(offset + 35) != 0, // isNameFinal
            cursor.getShort(offset + 36) != 0, // isEmailFinal
            cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37), // type
            cursor.getLong(offset + 38) // envelope
        );
        // The new entity is returned unattached; attaching it to the session is left to the
        // caller.
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RecipientModel entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets and null rules as the
        // constructor-based readEntity, so the two must be kept in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdCheckInformationInput(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhoneAuthentication(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRecipientAttachments(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSocialAuthentications(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAccessCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAccessCodeStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setAddAccessCodeToEmail(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setClientUserId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCustomFields(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDeclinedDateTime(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setDeclinedReason(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDefaultRecipient(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDeliveredDateTime(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setHostEmail(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setEmail(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setIdCheckConfigurationName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setInheritEmailNotificationConfiguration(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setHostName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setUserId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setNote(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setRecipientId(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        // Boolean columns are NOT NULL, so they are read without an isNull check; 0 gives false
        // and any other stored number gives true.
        entity.setRequireIdLookup(cursor.getShort(offset + 23) != 0);
        entity.setRoleName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setRoutingOrder(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setSentDateTime(cursor.isNull(offset + 26) ? null : new java.util.Date(cursor.getLong(offset + 26)));
        entity.setSignatureInfo(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setSignedDateTime(cursor.isNull(offset + 28) ? null : new java.util.Date(cursor.getLong(offset + 28)));
        entity.setStatus(cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29));
        entity.setTabs(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setTemplateAccessCodeRequired(cursor.getShort(offset + 31) != 0);
        entity.setTemplateRequired(cursor.getShort(offset + 32) != 0);
        entity.setTemplateLocked(cursor.getShort(offset + 33) != 0);
        entity.setAutoNavigation(cursor.getShort(offset + 34) != 0);
        entity.setIsNameFinal(cursor.getShort(offset + 35) != 0);
        entity.setIsEmailFinal(cursor.getShort(offset + 36) != 0);
        entity.setType(cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37));
        // Envelope is overwritten with getLong like every other column, so no field keeps a stale
        // value after a refresh.
        entity.setEnvelope(cursor.getLong(offset + 38));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RecipientModel entity, long rowId) {
        // For a table with an INTEGER PRIMARY KEY, SQLite's rowid is the _id value, so an insert
        // that returns rowId 42 leaves the entity with id 42.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(RecipientModel entity) {
        // A null entity yields a null key rather than an exception, and so does an entity that has
        // never been inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Tells greenDAO that entities of this type can be refreshed and updated in place through
        // their setters.
        return true;
    }

    /** Internal query to resolve the "recipients" to-many relationship of EnvelopeModel. */
    public List<RecipientModel> _queryEnvelopeModel_Recipients(long envelope) {
        // Synchronizing on the DAO means two threads that look up an envelope's recipients at the
        // same time build the shared query only once.
        synchronized (this) {
            if (envelopeModel_RecipientsQuery == null) {
                QueryBuilder<RecipientModel> queryBuilder = queryBuilder();
                // The null value is a placeholder for the single WHERE parameter; each call fills
                // it in with setParameter before the query runs.
                queryBuilder.where(Properties.Envelope.eq(null));
                // Sorts by routing order, then by id to break ties. Rows with orders 2, 1, 1 and
                // ids 5, 7, 3 come back as id 3, id 7, id 5. SQLite sorts a NULL ROUTING_ORDER
                // before every number in ascending order.
                queryBuilder.orderRaw("ROUTING_ORDER ASC, _id ASC");
                envelopeModel_RecipientsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so the parameter set on the
        // next line cannot change a query another thread is running.
        Query<RecipientModel> query = envelopeModel_RecipientsQuery.forCurrentThread();
        // Index 0 is the only parameter, the one from the ENVELOPE condition, so only recipients
        // whose envelope column equals this value are returned.
        query.setParameter(0, envelope);
        // list() loads every matching row at once into entities; an envelope with no recipients
        // gives an empty list.
        return query.list();
    }

}
