/*
 * Maps ProfileModel entities to and from the SQLite table profile for the DAO library. It creates
 * and drops the table, binds an entity's fields to an insert or update statement, and rebuilds
 * entities from cursor rows. Three numberings must stay in step: each Property's ordinal, the
 * column order in createTable, and the cursor offset in readEntity. Statement bind indexes run one
 * higher because SQLite parameters start at 1. Null fields stay SQL NULL, booleans are stored as 0
 * or 1 and dates as milliseconds since the epoch.
 */
package com.dalvoza.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

import java.util.Date;

public class ProfileModelDao extends AbstractDao<ProfileModel, Long> {

    /**
     * Also the table name quoted in createTable and dropTable; the index statement uses it
     * unquoted.
     */
    public static final String TABLENAME = "profile";

    /**
     * Properties of entity ProfileModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the ordinal, equal to the column's cursor offset and one
         * less than its bind index; Id is the only primary key and lives in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * USER_ID is declared UNIQUE in createTable, so two profiles with the same user ID cannot
         * both be stored and a query on UserId matches at most one row.
         */
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property JobTitle = new Property(2, String.class, "jobTitle", false, "JOB_TITLE");
        public final static Property CompanyName = new Property(3, String.class, "companyName", false, "COMPANY_NAME");
        /**
         * These four Boolean fields are INTEGER columns holding 1 for true and 0 for false, or
         * NULL when the field is null.
         */
        public final static Property DisplayOrganizationInfo = new Property(4, Boolean.class, "displayOrganizationInfo", false, "DISPLAY_ORGANIZATION_INFO");
        public final static Property DisplayPersonalInfo = new Property(5, Boolean.class, "displayPersonalInfo", false, "DISPLAY_PERSONAL_INFO");
        public final static Property DisplayProfile = new Property(6, Boolean.class, "displayProfile", false, "DISPLAY_PROFILE");
        public final static Property DisplayUsageHistory = new Property(7, Boolean.class, "displayUsageHistory", false, "DISPLAY_USAGE_HISTORY");
        public final static Property Address1 = new Property(8, String.class, "address1", false, "ADDRESS1");
        public final static Property Address2 = new Property(9, String.class, "address2", false, "ADDRESS2");
        public final static Property City = new Property(10, String.class, "city", false, "CITY");
        public final static Property Country = new Property(11, String.class, "country", false, "COUNTRY");
        public final static Property Fax = new Property(12, String.class, "fax", false, "FAX");
        public final static Property Phone = new Property(13, String.class, "phone", false, "PHONE");
        public final static Property PostalCode = new Property(14, String.class, "postalCode", false, "POSTAL_CODE");
        public final static Property StateOrProvince = new Property(15, String.class, "stateOrProvince", false, "STATE_OR_PROVINCE");
        /**
         * Both dates are INTEGER columns of milliseconds since the epoch, the value Date.getTime
         * returns.
         */
        public final static Property LastSentDateTime = new Property(16, Date.class, "lastSentDateTime", false, "LAST_SENT_DATE_TIME");
        public final static Property LastSignedDateTime = new Property(17, Date.class, "lastSignedDateTime", false, "LAST_SIGNED_DATE_TIME");
        /**
         * Counts are nullable; a null count is stored as NULL, not 0.
         */
        public final static Property SentCount = new Property(18, Long.class, "sentCount", false, "SENT_COUNT");
        public final static Property SignedCount = new Property(19, Long.class, "signedCount", false, "SIGNED_COUNT");
        /**
         * The name fields, ordinals 20 to 25, are plain TEXT columns with no constraints.
         */
        public final static Property UserName = new Property(20, String.class, "userName", false, "USER_NAME");
        public final static Property Title = new Property(21, String.class, "title", false, "TITLE");
        public final static Property FirstName = new Property(22, String.class, "firstName", false, "FIRST_NAME");
        public final static Property MiddleName = new Property(23, String.class, "middleName", false, "MIDDLE_NAME");
        public final static Property LastName = new Property(24, String.class, "lastName", false, "LAST_NAME");
        public final static Property SuffixName = new Property(25, String.class, "suffixName", false, "SUFFIX_NAME");
    };

    /**
     * Stays null when the one-argument constructor is used, in which case attachEntity hands null
     * to each entity.
     */
    private DaoSession daoSession;


    public ProfileModelDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Only this constructor keeps a session for attachEntity to pass on.
     */
    public ProfileModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the table and index statements do nothing when those already exist, so
        // repeated calls do not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the cursor offsets used by readEntity; adding or moving a column
        // means changing Properties, bindValues and both readEntity methods together.
        db.execSQL("CREATE TABLE " + constraint + "'profile' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT UNIQUE ," + // 1: userId
                    "'JOB_TITLE' TEXT," + // 2: jobTitle
                    "'COMPANY_NAME' TEXT," + // 3: companyName
                    "'DISPLAY_ORGANIZATION_INFO' INTEGER," + // 4: displayOrganizationInfo
                    "'DISPLAY_PERSONAL_INFO' INTEGER," + // 5: displayPersonalInfo
                    "'DISPLAY_PROFILE' INTEGER," + // 6: displayProfile
                    "'DISPLAY_USAGE_HISTORY' INTEGER," + // 7: displayUsageHistory
                    "'ADDRESS1' TEXT," + // 8: address1
                    "'ADDRESS2' TEXT," + // 9: address2
                    "'CITY' TEXT," + // 10: city
                    "'COUNTRY' TEXT," + // 11: country
                    "'FAX' TEXT," + // 12: fax
                    "'PHONE' TEXT," + // 13: phone
                    "'POSTAL_CODE' TEXT," + // 14: postalCode
                    "'STATE_OR_PROVINCE' TEXT," + // 15: stateOrProvince
                    "'LAST_SENT_DATE_TIME' INTEGER," + // 16: lastSentDateTime
                    "'LAST_SIGNED_DATE_TIME' INTEGER," + // 17: lastSignedDateTime
                    "'SENT_COUNT' INTEGER," + // 18: sentCount
                    "'SIGNED_COUNT' INTEGER," + // 19: signedCount
                    "'USER_NAME' TEXT," + // 20: userName
                    "'TITLE' TEXT," + // 21: title
                    "'FIRST_NAME' TEXT," + // 22: firstName
                    "'MIDDLE_NAME' TEXT," + // 23: middleName
                    "'LAST_NAME' TEXT," + // 24: lastName
                    "'SUFFIX_NAME' TEXT);"); // 25: suffixName
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_profile_USER_ID ON profile" +
                " (USER_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'profile'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ProfileModel entity) {
        // The statement is reused across entities and null fields are skipped rather than bound,
        // so without clearing, a null field would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL; because _id is an INTEGER PRIMARY KEY, SQLite
            // then assigns the next row id on insert.
            stmt.bindLong(1, id);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            // Each field binds at its ordinal plus one, e.g. userId, ordinal 1, binds at 2.
            stmt.bindString(2, userId);
        }
 
        String jobTitle = entity.getJobTitle();
        if (jobTitle != null) {
            stmt.bindString(3, jobTitle);
        }
 
        String companyName = entity.getCompanyName();
        if (companyName != null) {
            stmt.bindString(4, companyName);
        }
 
        Boolean displayOrganizationInfo = entity.getDisplayOrganizationInfo();
        if (displayOrganizationInfo != null) {
            // TRUE binds 1 and FALSE binds 0; a null Boolean stays unbound and is stored as NULL.
            stmt.bindLong(5, displayOrganizationInfo.booleanValue() ? 1L: 0L);
        }
 
        Boolean displayPersonalInfo = entity.getDisplayPersonalInfo();
        if (displayPersonalInfo != null) {
            stmt.bindLong(6, displayPersonalInfo.booleanValue() ? 1L: 0L);
        }
 
        Boolean displayProfile = entity.getDisplayProfile();
        if (displayProfile != null) {
            stmt.bindLong(7, displayProfile.booleanValue() ? 1L: 0L);
        }
 
        Boolean displayUsageHistory = entity.getDisplayUsageHistory();
        if (displayUsageHistory != null) {
            stmt.bindLong(8, displayUsageHistory.booleanValue() ? 1L: 0L);
        }
 
        String address1 = entity.getAddress1();
        if (address1 != null) {
            stmt.bindString(9, address1);
        }
 
        String address2 = entity.getAddress2();
        if (address2 != null) {
            stmt.bindString(10, address2);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(11, city);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(12, country);
        }
 
        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(13, fax);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(14, phone);
        }
 
        String postalCode = entity.getPostalCode();
        if (postalCode != null) {
            stmt.bindString(15, postalCode);
        }
 
        String stateOrProvince = entity.getStateOrProvince();
        if (stateOrProvince != null) {
            stmt.bindString(16, stateOrProvince);
        }
 
        java.util.Date lastSentDateTime = entity.getLastSentDateTime();
        if (lastSentDateTime != null) {
            // Example: a time 1.5 seconds after the epoch is stored as 1500.
            stmt.bindLong(17, lastSentDateTime.getTime());
        }
 
        java.util.Date lastSignedDateTime = entity.getLastSignedDateTime();
        if (lastSignedDateTime != null) {
            stmt.bindLong(18, lastSignedDateTime.getTime());
        }
 
        Long sentCount = entity.getSentCount();
        if (sentCount != null) {
            stmt.bindLong(19, sentCount);
        }
 
        Long signedCount = entity.getSignedCount();
        if (signedCount != null) {
            stmt.bindLong(20, signedCount);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(21, userName);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(22, title);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(23, firstName);
        }
 
        String middleName = entity.getMiddleName();
        if (middleName != null) {
            stmt.bindString(24, middleName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(25, lastName);
        }
 
        String suffixName = entity.getSuffixName();
        if (suffixName != null) {
            // Index 26 is the last parameter, matching the 26 columns at ordinals 0 to 25.
            stmt.bindString(26, suffixName);
        }
    }

    @Override
    protected void attachEntity(ProfileModel entity) {
        // After the base class records the entity, it receives the session given to the
        // constructor, which may be null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset + 0; a NULL there gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ProfileModel readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so a row that holds other
        // columns first still maps correctly; with offset 4, id comes from column 4 and suffixName
        // from column 29. Each column is checked for NULL first, as a Cursor getter alone cannot
        // tell NULL from a stored value.
        ProfileModel entity = new ProfileModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // jobTitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // companyName
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // displayOrganizationInfo
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // displayPersonalInfo
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // displayProfile
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // displayUsageHistory
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // address1
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // address2
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // city
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // country
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // fax
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // phone
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // postalCode
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // stateOrProvince
            cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)), // lastSentDateTime
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // lastSignedDateTime
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // sentCount
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // signedCount
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // userName
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // title
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // firstName
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // middleName
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // lastName
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25) // suffixName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProfileModel entity, int offset) {
        // Same mapping as the method above, but fills an existing entity in place, overwriting
        // every field, including setting null where a column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setJobTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCompanyName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDisplayOrganizationInfo(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setDisplayPersonalInfo(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setDisplayProfile(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setDisplayUsageHistory(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setAddress1(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAddress2(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCity(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCountry(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFax(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPhone(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setPostalCode(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setStateOrProvince(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setLastSentDateTime(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
        entity.setLastSignedDateTime(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setSentCount(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setSignedCount(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setUserName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setTitle(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setFirstName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setMiddleName(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setLastName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setSuffixName(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ProfileModel entity, long rowId) {
        // The row id SQLite returns from the insert becomes the entity's id, which is the _id
        // column because that column is the INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ProfileModel entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update statements for this entity type.
        return true;
    }
    
}
