/*
 * Stores DocumentModel objects in the document table and reads them back, with greenDAO's
 * AbstractDao driving inserts, updates and loads through bindValues, readEntity and the key
 * methods. Each document row points at one envelope through the NOT NULL, indexed ENVELOPE column.
 * _queryEnvelopeModel_Documents lists the documents of one envelope, sorted by the numeric value
 * of DOCUMENT_ID, with the query compiled on first use and then reused. Statement parameter n in
 * bindValues is cursor column n - 1 in readEntity, so the two must stay in step with Properties.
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
 * DAO for table "document".
*/
public class DocumentModelDao extends AbstractDao<DocumentModel, Long> {

    public static final String TABLENAME = "document";

    /**
     * Properties of entity DocumentModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DocumentId = new Property(1, String.class, "documentId", false, "DOCUMENT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * This is a boxed Integer, so a document may have no order; a null order is left unbound
         * and stored as NULL.
         */
        public final static Property DocOrder = new Property(3, Integer.class, "docOrder", false, "DOC_ORDER");
        public final static Property MimeType = new Property(4, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property Uri = new Property(5, String.class, "uri", false, "URI");
        /**
         * Boxed Long, in contrast to Envelope, so SIZE may be NULL while ENVELOPE may not.
         */
        public final static Property Size = new Property(6, Long.class, "size", false, "SIZE");
        public final static Property Envelope = new Property(7, long.class, "envelope", false, "ENVELOPE");
    }

    private DaoSession daoSession;

    /**
     * Cached compiled query for the envelope lookup, created under the lock on this DAO on its
     * first use.
     */
    private Query<DocumentModel> envelopeModel_DocumentsQuery;

    public DocumentModelDao(DaoConfig config) {
        super(config);
    }

    public DocumentModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The ordinals in the trailing comments are the positions readEntity uses after its
        // offset; for example, SIZE is at offset + 6.
        db.execSQL("CREATE TABLE " + constraint + "'document' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DOCUMENT_ID' TEXT," + // 1: documentId
                "'NAME' TEXT," + // 2: name
                "'DOC_ORDER' INTEGER," + // 3: docOrder
                "'MIME_TYPE' TEXT," + // 4: mimeType
                "'URI' TEXT," + // 5: uri
                "'SIZE' INTEGER," + // 6: size
                "'ENVELOPE' INTEGER NOT NULL);"); // 7: envelope
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_document_ENVELOPE ON document (ENVELOPE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'document'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DocumentModel entity) {
        // Without this, a field that is null on this entity would keep whatever value the
        // statement held from its last use.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String documentId = entity.getDocumentId();
        if (documentId != null) {
            stmt.bindString(2, documentId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Integer docOrder = entity.getDocOrder();
        if (docOrder != null) {
            // The int is widened to long for binding, and readEntity reads it back with getInt.
            stmt.bindLong(4, docOrder);
        }

        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(5, mimeType);
        }

        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(6, uri);
        }

        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(7, size);
        }
        stmt.bindLong(8, entity.getEnvelope());
    }

    @Override
    protected void attachEntity(DocumentModel entity) {
        super.attachEntity(entity);
        // Passes on the session kept by the two-argument constructor; an instance built with only
        // a DaoConfig hands the entity null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DocumentModel readEntity(Cursor cursor, int offset) {
        // Only ENVELOPE is read without an isNull check, relying on its NOT NULL column; every
        // other column maps NULL back to a null field.
        DocumentModel entity = new DocumentModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // documentId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // docOrder
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mimeType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uri
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // size
            cursor.getLong(offset + 7) // envelope
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DocumentModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDocumentId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDocOrder(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMimeType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUri(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSize(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setEnvelope(cursor.getLong(offset + 7));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DocumentModel entity, long rowId) {
        // Copies SQLite's rowid into the entity, because the _id column is an alias for it; an
        // entity saved with a null id gets, for example, 12 here, and that value is returned as
        // its key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DocumentModel entity) {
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

    /** Internal query to resolve the "documents" to-many relationship of EnvelopeModel. */
    public List<DocumentModel> _queryEnvelopeModel_Documents(long envelope) {
        synchronized (this) {
            if (envelopeModel_DocumentsQuery == null) {
                QueryBuilder<DocumentModel> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Envelope.eq(null));
                // DOCUMENT_ID is TEXT, so without the cast "10" would sort before "9"; cast to
                // INTEGER, "9" comes first. SQLite casts text with no leading digits to 0, so such
                // ids sort as if their id were zero.
                queryBuilder.orderRaw("CAST(DOCUMENT_ID AS INTEGER) ASC");
                envelopeModel_DocumentsQuery = queryBuilder.build();
            }
        }
        Query<DocumentModel> query = envelopeModel_DocumentsQuery.forCurrentThread();
        // Slot 0 is the placeholder from eq(null) above; it is filled on the thread-local copy, so
        // concurrent callers each query their own envelope.
        query.setParameter(0, envelope);
        return query.list();
    }

}
