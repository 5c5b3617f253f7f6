/*
 * Maps BillingPlanModel entities to the SQLite table billing_plan for greenDAO's AbstractDao. Its
 * six columns keep one order across the Properties ordinals, the CREATE TABLE list, the 1-based
 * bind indexes in bindValues and the offsets read from cursors. A plan links to an account only
 * through the text column ACCOUNT_ID, which createTable indexes. Payment method and cycle are
 * stored as integers, and every field may be null.
 */
package com.dalvoza.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "billing_plan".
*/
public class BillingPlanModelDao extends AbstractDao<BillingPlanModel, Long> {

    /**
     * The same name is also written literally in the SQL of createTable and dropTable and in the
     * index name.
     */
    public static final String TABLENAME = "billing_plan";

    /**
     * Properties of entity BillingPlanModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 give each column's cursor offset; Id alone is the primary key, on column
         * _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, String.class, "accountId", false, "ACCOUNT_ID");
        public final static Property PlanName = new Property(2, String.class, "planName", false, "PLAN_NAME");
        public final static Property PlanId = new Property(3, String.class, "planId", false, "PLAN_ID");
        public final static Property PaymentMethod = new Property(4, Integer.class, "paymentMethod", false, "PAYMENT_METHOD");
        public final static Property PaymentCycle = new Property(5, Integer.class, "paymentCycle", false, "PAYMENT_CYCLE");
    }

    private DaoSession daoSession;

    public BillingPlanModelDao(DaoConfig config) {
        super(config);
    }

    public BillingPlanModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Creates the table and then an index on ACCOUNT_ID; with ifNotExists both statements
        // carry IF NOT EXISTS, so a rerun skips each one instead of failing. ACCOUNT_ID has no
        // UNIQUE constraint, so several plans may share one account id.
        db.execSQL("CREATE TABLE " + constraint + "'billing_plan' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ACCOUNT_ID' TEXT," + // 1: accountId
                "'PLAN_NAME' TEXT," + // 2: planName
                "'PLAN_ID' TEXT," + // 3: planId
                "'PAYMENT_METHOD' INTEGER," + // 4: paymentMethod
                "'PAYMENT_CYCLE' INTEGER);"); // 5: paymentCycle
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_billing_plan_ACCOUNT_ID ON billing_plan (ACCOUNT_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // In SQLite, dropping the table also drops its ACCOUNT_ID index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'billing_plan'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, BillingPlanModel entity) {
        // Clearing keeps a reused statement from carrying the last entity's values into fields
        // that are null here; those fields stay unbound and are stored as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // The bind index is the ordinal plus one; when id is unbound, SQLite picks a fresh
            // rowid for _id.
            stmt.bindLong(1, id);
        }

        String accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindString(2, accountId);
        }

        String planName = entity.getPlanName();
        if (planName != null) {
            stmt.bindString(3, planName);
        }

        String planId = entity.getPlanId();
        if (planId != null) {
            stmt.bindString(4, planId);
        }

        Integer paymentMethod = entity.getPaymentMethod();
        if (paymentMethod != null) {
            // Integer fields widen to long for binding, and the readers take them back with
            // getInt.
            stmt.bindLong(5, paymentMethod);
        }

        Integer paymentCycle = entity.getPaymentCycle();
        if (paymentCycle != null) {
            stmt.bindLong(6, paymentCycle);
        }
    }

    @Override
    protected void attachEntity(BillingPlanModel entity) {
        super.attachEntity(entity);
        // Attaches this DAO's session, which is null if the one-argument constructor was used.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id from the first column of the section at offset; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public BillingPlanModel readEntity(Cursor cursor, int offset) {
        // Reads six columns, from offset to offset plus 5, in ordinal order; a NULL column becomes
        // a null field.
        BillingPlanModel entity = new BillingPlanModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // planName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // planId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // paymentMethod
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // paymentCycle
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BillingPlanModel entity, int offset) {
        // Overwrites all six fields of an existing entity, using the same offsets and null
        // handling as the constructing reader.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPlanName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPlanId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPaymentMethod(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPaymentCycle(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BillingPlanModel entity, long rowId) {
        // The rowid is the _id value, because _id is INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(BillingPlanModel entity) {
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
        return true;
    }

}
