/*
 * Maps AccountModel entities to the SQLite table "account" for greenDAO's AbstractDao base, which
 * runs inserts, loads and updates through the overrides here. The column order is fixed in places
 * that must agree: the Properties ordinals, the CREATE TABLE column list, the bind positions in
 * bindValues (ordinal plus one) and the cursor positions in the readers (offset plus ordinal).
 * Dates are stored as INTEGER milliseconds taken from Date.getTime. The session given to the
 * two-argument constructor is passed on to each entity when the base class attaches it.
 */
package com.dalvoza.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "account".
*/
public class AccountModelDao extends AbstractDao<AccountModel, Long> {

    /**
     * The same name is also written literally in the SQL of createTable and dropTable, so a rename
     * must change all three places.
     */
    public static final String TABLENAME = "account";

    /**
     * Properties of entity AccountModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument of each Property is its ordinal: it is the cursor column offset and,
         * plus one, the bind index in bindValues. Id is the only primary-key property and maps to
         * the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountIdGuid = new Property(1, String.class, "accountIdGuid", false, "ACCOUNT_ID_GUID");
        public final static Property AccountName = new Property(2, String.class, "accountName", false, "ACCOUNT_NAME");
        public final static Property BillingPeriodEnvelopesAllowed = new Property(3, Integer.class, "billingPeriodEnvelopesAllowed", false, "BILLING_PERIOD_ENVELOPES_ALLOWED");
        public final static Property BillingPeriodEnvelopesSent = new Property(4, Integer.class, "billingPeriodEnvelopesSent", false, "BILLING_PERIOD_ENVELOPES_SENT");
        /**
         * Date properties are stored in INTEGER columns that hold epoch milliseconds.
         */
        public final static Property BillingPeriodStartDate = new Property(5, java.util.Date.class, "billingPeriodStartDate", false, "BILLING_PERIOD_START_DATE");
        public final static Property BillingPeriodEndDate = new Property(6, java.util.Date.class, "billingPeriodEndDate", false, "BILLING_PERIOD_END_DATE");
        public final static Property ConnectPermission = new Property(7, String.class, "connectPermission", false, "CONNECT_PERMISSION");
        public final static Property CurrencyCode = new Property(8, String.class, "currencyCode", false, "CURRENCY_CODE");
        public final static Property CurrentBillingPlanId = new Property(9, String.class, "currentBillingPlanId", false, "CURRENT_BILLING_PLAN_ID");
        public final static Property DistributorCode = new Property(10, String.class, "distributorCode", false, "DISTRIBUTOR_CODE");
        public final static Property DocuSignLandingUrl = new Property(11, String.class, "docuSignLandingUrl", false, "DOCU_SIGN_LANDING_URL");
        public final static Property SuspensionDate = new Property(12, java.util.Date.class, "suspensionDate", false, "SUSPENSION_DATE");
        public final static Property SuspensionStatus = new Property(13, String.class, "suspensionStatus", false, "SUSPENSION_STATUS");
        public final static Property ForgottenPasswordQuestionCount = new Property(14, Integer.class, "forgottenPasswordQuestionCount", false, "FORGOTTEN_PASSWORD_QUESTION_COUNT");
    }

    /**
     * Null when the DAO is built with the one-argument constructor; attachEntity then gives
     * entities a null session.
     */
    private DaoSession daoSession;

    public AccountModelDao(DaoConfig config) {
        super(config);
    }

    public AccountModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so running it against
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY and so acts as the rowid. ACCOUNT_ID_GUID is UNIQUE, so
        // SQLite rejects a second row with the same non-null GUID, while any number of rows may
        // hold a null GUID.
        db.execSQL("CREATE TABLE " + constraint + "'account' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ACCOUNT_ID_GUID' TEXT UNIQUE," + // 1: accountIdGuid
                "'ACCOUNT_NAME' TEXT," + // 2: accountName
                "'BILLING_PERIOD_ENVELOPES_ALLOWED' INTEGER," + // 3: billingPeriodEnvelopesAllowed
                "'BILLING_PERIOD_ENVELOPES_SENT' INTEGER," + // 4: billingPeriodEnvelopesSent
                "'BILLING_PERIOD_START_DATE' INTEGER," + // 5: billingPeriodStartDate
                "'BILLING_PERIOD_END_DATE' INTEGER," + // 6: billingPeriodEndDate
                "'CONNECT_PERMISSION' TEXT," + // 7: connectPermission
                "'CURRENCY_CODE' TEXT," + // 8: currencyCode
                "'CURRENT_BILLING_PLAN_ID' TEXT," + // 9: currentBillingPlanId
                "'DISTRIBUTOR_CODE' TEXT," + // 10: distributorCode
                "'DOCU_SIGN_LANDING_URL' TEXT," + // 11: docuSignLandingUrl
                "'SUSPENSION_DATE' INTEGER," + // 12: suspensionDate
                "'SUSPENSION_STATUS' TEXT," + // 13: suspensionStatus
                "'FORGOTTEN_PASSWORD_QUESTION_COUNT' INTEGER);"); // 14: forgottenPasswordQuestionCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists set, dropping a missing table is not an error; without it, execSQL throws
        // an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'account'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AccountModel entity) {
        // A compiled statement can be reused for several entities. Null fields below are skipped,
        // and without this clear a skipped index would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, so each field binds at its Property ordinal plus one. A
            // null id is left unbound, so SQLite assigns a new rowid.
            stmt.bindLong(1, id);
        }

        String accountIdGuid = entity.getAccountIdGuid();
        if (accountIdGuid != null) {
            stmt.bindString(2, accountIdGuid);
        }

        String accountName = entity.getAccountName();
        if (accountName != null) {
            stmt.bindString(3, accountName);
        }

        Integer billingPeriodEnvelopesAllowed = entity.getBillingPeriodEnvelopesAllowed();
        if (billingPeriodEnvelopesAllowed != null) {
            // The Integer widens to long for bindLong, and the readers take it back with getInt.
            stmt.bindLong(4, billingPeriodEnvelopesAllowed);
        }

        Integer billingPeriodEnvelopesSent = entity.getBillingPeriodEnvelopesSent();
        if (billingPeriodEnvelopesSent != null) {
            stmt.bindLong(5, billingPeriodEnvelopesSent);
        }

        java.util.Date billingPeriodStartDate = entity.getBillingPeriodStartDate();
        if (billingPeriodStartDate != null) {
            // A Date binds as its getTime milliseconds; for example, a Date one day after the
            // epoch stores 86400000.
            stmt.bindLong(6, billingPeriodStartDate.getTime());
        }

        java.util.Date billingPeriodEndDate = entity.getBillingPeriodEndDate();
        if (billingPeriodEndDate != null) {
            stmt.bindLong(7, billingPeriodEndDate.getTime());
        }

        String connectPermission = entity.getConnectPermission();
        if (connectPermission != null) {
            stmt.bindString(8, connectPermission);
        }

        String currencyCode = entity.getCurrencyCode();
        if (currencyCode != null) {
            stmt.bindString(9, currencyCode);
        }

        String currentBillingPlanId = entity.getCurrentBillingPlanId();
        if (currentBillingPlanId != null) {
            stmt.bindString(10, currentBillingPlanId);
        }

        String distributorCode = entity.getDistributorCode();
        if (distributorCode != null) {
            stmt.bindString(11, distributorCode);
        }

        String docuSignLandingUrl = entity.getDocuSignLandingUrl();
        if (docuSignLandingUrl != null) {
            stmt.bindString(12, docuSignLandingUrl);
        }

        java.util.Date suspensionDate = entity.getSuspensionDate();
        if (suspensionDate != null) {
            stmt.bindLong(13, suspensionDate.getTime());
        }

        String suspensionStatus = entity.getSuspensionStatus();
        if (suspensionStatus != null) {
            stmt.bindString(14, suspensionStatus);
        }

        Integer forgottenPasswordQuestionCount = entity.getForgottenPasswordQuestionCount();
        if (forgottenPasswordQuestionCount != null) {
            // Index 15 is the last column, FORGOTTEN_PASSWORD_QUESTION_COUNT at ordinal 14, which
            // matches the CREATE TABLE order.
            stmt.bindLong(15, forgottenPasswordQuestionCount);
        }
    }

    @Override
    protected void attachEntity(AccountModel entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session after the base class has run its own attach step.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row section that starts at offset; a NULL _id gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public AccountModel readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal, so the same reader works when a cursor's entity
        // columns begin after other columns. Every NULL column stays null in the entity.
        AccountModel entity = new AccountModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // accountIdGuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // accountName
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // billingPeriodEnvelopesAllowed
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // billingPeriodEnvelopesSent
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // billingPeriodStartDate
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // billingPeriodEndDate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // connectPermission
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // currencyCode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // currentBillingPlanId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // distributorCode
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // docuSignLandingUrl
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // suspensionDate
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // suspensionStatus
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // forgottenPasswordQuestionCount
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AccountModel entity, int offset) {
        // Refills an existing entity in place, with the same offsets and null handling as the
        // constructing reader, and overwrites every field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountIdGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccountName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBillingPeriodEnvelopesAllowed(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBillingPeriodEnvelopesSent(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setBillingPeriodStartDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setBillingPeriodEndDate(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setConnectPermission(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCurrencyCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCurrentBillingPlanId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDistributorCode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDocuSignLandingUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSuspensionDate(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setSuspensionStatus(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setForgottenPasswordQuestionCount(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AccountModel entity, long rowId) {
        // Copies the rowid into the entity after an insert; because _id is INTEGER PRIMARY KEY,
        // the rowid is the _id value.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(AccountModel entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type can be updated.
        return true;
    }

}
