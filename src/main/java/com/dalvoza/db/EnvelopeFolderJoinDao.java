/*
 * Persists EnvelopeFolderJoin rows, each linking one folder id to one envelope id, so an envelope
 * can sit in many folders and a folder can hold many envelopes. AbstractDao writes rows through
 * bindValues and rebuilds them through readEntity. Both link columns are primitive longs, NOT NULL
 * and indexed. The two query methods read the table from either end, by envelope or by folder,
 * each with its own cached query built on first use.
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
 * DAO for table "envelope_folder_join".
*/
public class EnvelopeFolderJoinDao extends AbstractDao<EnvelopeFolderJoin, Long> {

    public static final String TABLENAME = "envelope_folder_join";

    /**
     * Properties of entity EnvelopeFolderJoin.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FolderId = new Property(1, long.class, "folderId", false, "FOLDER_ID");
        public final static Property EnvelopeId = new Property(2, long.class, "envelopeId", false, "ENVELOPE_ID");
    }

    /**
     * Set only by the two-argument constructor and passed to each attached entity.
     */
    private DaoSession daoSession;

    /**
     * Each relationship has its own cached query because they filter on different columns; both
     * are built under the same lock on this DAO.
     */
    private Query<EnvelopeFolderJoin> envelopeModel_FoldersQuery;
    private Query<EnvelopeFolderJoin> folderModel_ItemsQuery;

    public EnvelopeFolderJoinDao(DaoConfig config) {
        super(config);
    }

    public EnvelopeFolderJoinDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Nothing in this schema makes a (FOLDER_ID, ENVELOPE_ID) pair unique, so the same link
        // can be stored twice and would then appear twice in both query results.
        db.execSQL("CREATE TABLE " + constraint + "'envelope_folder_join' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'FOLDER_ID' INTEGER NOT NULL," + // 1: folderId
                "'ENVELOPE_ID' INTEGER NOT NULL);"); // 2: envelopeId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_envelope_folder_join_FOLDER_ID ON envelope_folder_join (FOLDER_ID);");
        // One index per column lets both the by-folder and the by-envelope queries avoid a full
        // scan.
        db.execSQL("CREATE INDEX " + constraint + "IDX_envelope_folder_join_ENVELOPE_ID ON envelope_folder_join (ENVELOPE_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'envelope_folder_join'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EnvelopeFolderJoin entity) {
        // Only the id can be skipped below; clearing makes a null id go in as NULL, so SQLite
        // assigns a fresh rowid.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Both ids are primitive longs and are always bound, matching the NOT NULL columns.
        stmt.bindLong(2, entity.getFolderId());
        stmt.bindLong(3, entity.getEnvelopeId());
    }

    @Override
    protected void attachEntity(EnvelopeFolderJoin entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public EnvelopeFolderJoin readEntity(Cursor cursor, int offset) {
        // Reads three columns from offset; for example, with offset 4 in a joined row the id is at
        // 4, folderId at 5 and envelopeId at 6.
        EnvelopeFolderJoin entity = new EnvelopeFolderJoin( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // folderId
            cursor.getLong(offset + 2) // envelopeId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EnvelopeFolderJoin entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFolderId(cursor.getLong(offset + 1));
        entity.setEnvelopeId(cursor.getLong(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EnvelopeFolderJoin entity, long rowId) {
        // The new rowid becomes the entity's id, so the entity carries its database key after the
        // insert.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(EnvelopeFolderJoin entity) {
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

    /** Internal query to resolve the "folders" to-many relationship of EnvelopeModel. */
    public List<EnvelopeFolderJoin> _queryEnvelopeModel_Folders(long envelopeId) {
        synchronized (this) {
            if (envelopeModel_FoldersQuery == null) {
                QueryBuilder<EnvelopeFolderJoin> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.EnvelopeId.eq(null));
                envelopeModel_FoldersQuery = queryBuilder.build();
            }
        }
        // The thread-local copy keeps this call's envelope id from being overwritten by another
        // thread that uses the shared query.
        Query<EnvelopeFolderJoin> query = envelopeModel_FoldersQuery.forCurrentThread();
        query.setParameter(0, envelopeId);
        return query.list();
    }

    /** Internal query to resolve the "items" to-many relationship of FolderModel. */
    public List<EnvelopeFolderJoin> _queryFolderModel_Items(long folderId) {
        synchronized (this) {
            if (folderModel_ItemsQuery == null) {
                QueryBuilder<EnvelopeFolderJoin> queryBuilder = queryBuilder();
                // Filters on FOLDER_ID, the column indexed for this lookup; the placeholder is
                // replaced by folderId below.
                queryBuilder.where(Properties.FolderId.eq(null));
                folderModel_ItemsQuery = queryBuilder.build();
            }
        }
        Query<EnvelopeFolderJoin> query = folderModel_ItemsQuery.forCurrentThread();
        query.setParameter(0, folderId);
        return query.list();
    }

}
