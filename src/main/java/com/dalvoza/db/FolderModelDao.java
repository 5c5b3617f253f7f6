/*
 * Persists FolderModel objects in the folder table and rebuilds them from cursors, with
 * AbstractDao calling bindValues on writes and readEntity on loads. Folders link to a parent
 * through PARENT_ID, and _queryFolderModel_Subfolders lists the rows whose PARENT_ID equals a
 * given value, using a query built on first use and cached. Unlike the other tables here, no
 * column is NOT NULL, so every field is boxed and every read checks for NULL. FOLDER_ID is a
 * separate TEXT identifier with its own index.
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
 * DAO for table "folder".
*/
public class FolderModelDao extends AbstractDao<FolderModel, Long> {

    public static final String TABLENAME = "folder";

    /**
     * Properties of entity FolderModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A TEXT identifier kept apart from the numeric _id key; it is the column that createTable
         * indexes.
         */
        public final static Property FolderId = new Property(1, String.class, "folderId", false, "FOLDER_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property OwnerEmail = new Property(3, String.class, "ownerEmail", false, "OWNER_EMAIL");
        public final static Property OwnerUserName = new Property(4, String.class, "ownerUserName", false, "OWNER_USER_NAME");
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        /**
         * Stored as the entity gives it; nothing in this DAO counts rows to produce it.
         */
        public final static Property RemoteEnvelopeCount = new Property(6, Integer.class, "remoteEnvelopeCount", false, "REMOTE_ENVELOPE_COUNT");
        /**
         * This is a boxed Long, so a folder may have no parent; the subfolders query matches on
         * this column.
         */
        public final static Property ParentId = new Property(7, Long.class, "parentId", false, "PARENT_ID");
    }

    private DaoSession daoSession;

    /**
     * Compiled once, under the lock on this DAO, on the first subfolder lookup, and then reused.
     */
    private Query<FolderModel> folderModel_SubfoldersQuery;

    public FolderModelDao(DaoConfig config) {
        super(config);
    }

    public FolderModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must equal the Properties ordinals, because readEntity reads by
        // position; for example, PARENT_ID is at offset + 7.
        db.execSQL("CREATE TABLE " + constraint + "'folder' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'FOLDER_ID' TEXT," + // 1: folderId
                "'NAME' TEXT," + // 2: name
                "'OWNER_EMAIL' TEXT," + // 3: ownerEmail
                "'OWNER_USER_NAME' TEXT," + // 4: ownerUserName
                "'TYPE' INTEGER," + // 5: type
                "'REMOTE_ENVELOPE_COUNT' INTEGER," + // 6: remoteEnvelopeCount
                "'PARENT_ID' INTEGER);"); // 7: parentId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_folder_FOLDER_ID ON folder (FOLDER_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'folder'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FolderModel entity) {
        // Every column below can be skipped when null, so clearing the previous bindings is what
        // makes each skipped column NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindString(2, folderId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String ownerEmail = entity.getOwnerEmail();
        if (ownerEmail != null) {
            stmt.bindString(4, ownerEmail);
        }

        String ownerUserName = entity.getOwnerUserName();
        if (ownerUserName != null) {
            stmt.bindString(5, ownerUserName);
        }

        // TYPE and REMOTE_ENVELOPE_COUNT are ints widened to long for binding and read back with
        // getInt.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }

        Integer remoteEnvelopeCount = entity.getRemoteEnvelopeCount();
        if (remoteEnvelopeCount != null) {
            stmt.bindLong(7, remoteEnvelopeCount);
        }

        // The last parameter is 8, one more than the PARENT_ID ordinal 7, as for every column in
        // this method.
        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(8, parentId);
        }
    }

    @Override
    protected void attachEntity(FolderModel entity) {
        super.attachEntity(entity);
        // The entity gets the session from the two-argument constructor, or null if this DAO was
        // made with only a DaoConfig.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public FolderModel readEntity(Cursor cursor, int offset) {
        // All eight columns go through isNull first, so a row with only _id set yields a
        // FolderModel whose other fields are all null.
        FolderModel entity = new FolderModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // folderId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ownerEmail
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ownerUserName
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // remoteEnvelopeCount
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // parentId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FolderModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFolderId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOwnerEmail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOwnerUserName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRemoteEnvelopeCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setParentId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FolderModel entity, long rowId) {
        // Writes SQLite's assigned rowid, which _id aliases, back into the entity after an insert
        // with a null id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(FolderModel entity) {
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

    /** Internal query to resolve the "subfolders" to-many relationship of FolderModel. */
    public List<FolderModel> _queryFolderModel_Subfolders(Long parentId) {
        synchronized (this) {
            if (folderModel_SubfoldersQuery == null) {
                QueryBuilder<FolderModel> queryBuilder = queryBuilder();
                // ParentId is the column filtered; eq(null) only reserves parameter 0 for the
                // value set on each call.
                queryBuilder.where(Properties.ParentId.eq(null));
                folderModel_SubfoldersQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own query instance, so two threads listing different parents don't
        // overwrite each other's parameter.
        Query<FolderModel> query = folderModel_SubfoldersQuery.forCurrentThread();
        query.setParameter(0, parentId);
        return query.list();
    }

}
