/*
 * Stores one image per user id in the profile_image table: a TEXT user id that SQLite keeps
 * unique, and the image bytes as a BLOB. AbstractDao writes entities through bindValues and
 * rebuilds them through readEntity. Unlike the other tables, this one has no relationship query
 * and no index beyond the one that UNIQUE creates.
 */
package com.dalvoza.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "profile_image".
*/
public class ProfileImageModelDao extends AbstractDao<ProfileImageModel, Long> {

    public static final String TABLENAME = "profile_image";

    /**
     * Properties of entity ProfileImageModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        /**
         * byte[] maps to BLOB; the array goes to bindBlob and comes back from getBlob.
         */
        public final static Property ProfileImage = new Property(2, byte[].class, "profileImage", false, "PROFILE_IMAGE");
    }

    private DaoSession daoSession;

    public ProfileImageModelDao(DaoConfig config) {
        super(config);
    }

    public ProfileImageModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // USER_ID UNIQUE makes an insert of a second row with the same non-null user id fail with
        // a constraint error; SQLite still allows any number of rows whose USER_ID is NULL.
        db.execSQL("CREATE TABLE " + constraint + "'profile_image' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT UNIQUE," + // 1: userId
                "'PROFILE_IMAGE' BLOB);"); // 2: profileImage
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'profile_image'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ProfileImageModel entity) {
        // Clearing first turns a skipped null userId or image into NULL rather than the previous
        // entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        byte[] profileImage = entity.getProfileImage();
        if (profileImage != null) {
            // A null image is left unbound and stored as NULL, which readEntity turns back into
            // null rather than an empty array.
            stmt.bindBlob(3, profileImage);
        }
    }

    @Override
    protected void attachEntity(ProfileImageModel entity) {
        super.attachEntity(entity);
        // Passes the session from the two-argument constructor, or null when only a DaoConfig was
        // given.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ProfileImageModel readEntity(Cursor cursor, int offset) {
        // Columns are read at offset, offset + 1 and offset + 2, matching the Properties ordinals
        // 0 to 2.
        ProfileImageModel entity = new ProfileImageModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2) // profileImage
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProfileImageModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProfileImage(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ProfileImageModel entity, long rowId) {
        // Because _id aliases SQLite's rowid, the rowid returned from the insert becomes the
        // entity's id and key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ProfileImageModel entity) {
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
