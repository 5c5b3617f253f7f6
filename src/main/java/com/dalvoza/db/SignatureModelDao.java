/*
 * Maps SignatureModel entities to rows of the SQLite table "signature" for greenDAO's AbstractDao,
 * keyed by a Long row id. The Properties ordinals, the column order in createTable, the bind
 * indexes in bindValues and the cursor offsets in both readEntity methods must all agree: property
 * ordinal n is column n, cursor offset+n and bind index n+1. Writes go through bindValues and
 * reads go through readKey and readEntity. After an insert, updateKeyAfterInsert copies the
 * generated row id back into the entity. Dates are stored as epoch milliseconds and images as
 * blobs, and every field may be NULL.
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
 * DAO for table "signature".
*/
public class SignatureModelDao extends AbstractDao<SignatureModel, Long> {

    /**
     * Table name used by the base class; the SQL in createTable and dropTable spells the same name
     * out literally, so a rename has to change all three.
     */
    public static final String TABLENAME = "signature";

    /**
     * Properties of entity SignatureModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key and maps to "_id", which createTable declares INTEGER
         * PRIMARY KEY, so SQLite assigns it when the value is left NULL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * USER_ID is declared UNIQUE in createTable, so a user can own at most one row;
         * SignatureTable queries on this property and expects a single match.
         */
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property SignatureId = new Property(2, String.class, "signatureId", false, "SIGNATURE_ID");
        public final static Property Signature150ImageId = new Property(3, String.class, "signature150ImageId", false, "SIGNATURE150_IMAGE_ID");
        public final static Property Initials150ImageId = new Property(4, String.class, "initials150ImageId", false, "INITIALS150_IMAGE_ID");
        public final static Property SignatureInitials = new Property(5, String.class, "signatureInitials", false, "SIGNATURE_INITIALS");
        public final static Property SignatureType = new Property(6, String.class, "signatureType", false, "SIGNATURE_TYPE");
        public final static Property SignatureName = new Property(7, String.class, "signatureName", false, "SIGNATURE_NAME");
        public final static Property SignatureFont = new Property(8, String.class, "signatureFont", false, "SIGNATURE_FONT");
        /**
         * Date properties map to INTEGER columns holding Date.getTime() milliseconds; a Date whose
         * getTime() is 1000 is stored as 1000 and read back as new Date(1000).
         */
        public final static Property AdoptedDateTime = new Property(9, java.util.Date.class, "adoptedDateTime", false, "ADOPTED_DATE_TIME");
        public final static Property CreatedDateTime = new Property(10, java.util.Date.class, "createdDateTime", false, "CREATED_DATE_TIME");
        /**
         * Blob properties hold raw image bytes, while their MIME types are kept separately at
         * ordinals 13 and 14.
         */
        public final static Property SignatureImage = new Property(11, byte[].class, "signatureImage", false, "SIGNATURE_IMAGE");
        public final static Property InitialImage = new Property(12, byte[].class, "initialImage", false, "INITIAL_IMAGE");
        public final static Property SignatureMimeType = new Property(13, String.class, "signatureMimeType", false, "SIGNATURE_MIME_TYPE");
        public final static Property InitialMimeType = new Property(14, String.class, "initialMimeType", false, "INITIAL_MIME_TYPE");
    }

    /**
     * Session handed to each attached entity; it stays null when the single-argument constructor
     * is used, so entities attached through such an instance receive a null session.
     */
    private DaoSession daoSession;


    public SignatureModelDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeps the session so that attachEntity can pass it on to entities the base class attaches.
     */
    public SignatureModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, the prefix is applied to both the table statement and the index
        // statement, so calling this on an existing schema does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // This column order fixes the positions readEntity reads at offset+n; a new column has to
        // be appended here, in Properties, in bindValues and in both readEntity methods together.
        db.execSQL("CREATE TABLE " + constraint + "'signature' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'USER_ID' TEXT UNIQUE ," + // 1: userId
                "'SIGNATURE_ID' TEXT," + // 2: signatureId
                "'SIGNATURE150_IMAGE_ID' TEXT," + // 3: signature150ImageId
                "'INITIALS150_IMAGE_ID' TEXT," + // 4: initials150ImageId
                "'SIGNATURE_INITIALS' TEXT," + // 5: signatureInitials
                "'SIGNATURE_TYPE' TEXT," + // 6: signatureType
                "'SIGNATURE_NAME' TEXT," + // 7: signatureName
                "'SIGNATURE_FONT' TEXT," + // 8: signatureFont
                "'ADOPTED_DATE_TIME' INTEGER," + // 9: adoptedDateTime
                "'CREATED_DATE_TIME' INTEGER," + // 10: createdDateTime
                "'SIGNATURE_IMAGE' BLOB," + // 11: signatureImage
                "'INITIAL_IMAGE' BLOB," + // 12: initialImage
                "'SIGNATURE_MIME_TYPE' TEXT," + // 13: signatureMimeType
                "'INITIAL_MIME_TYPE' TEXT);"); // 14: initialMimeType

        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_signature_USER_ID ON signature (USER_ID);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists, a missing table is not an error; the USER_ID index is not dropped by name
        // here.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'signature'";
        db.execSQL(sql);
    }

    /**
     * Binds each non-null field at its property ordinal plus one, because SQLiteStatement
     * parameter indexes start at 1; for example signatureName, ordinal 7, is bound at index 8.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, SignatureModel entity) {
        // Clearing first resets every parameter to NULL, so a field skipped by its null check is
        // written as NULL instead of keeping a value bound for a previous entity.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, which lets SQLite choose the row id for the INTEGER
        // PRIMARY KEY on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(2, userId);
        }

        String signatureId = entity.getSignatureId();
        if (signatureId != null) {
            stmt.bindString(3, signatureId);
        }

        String signature150ImageId = entity.getSignature150ImageId();
        if (signature150ImageId != null) {
            stmt.bindString(4, signature150ImageId);
        }

        String initials150ImageId = entity.getInitials150ImageId();
        if (initials150ImageId != null) {
            stmt.bindString(5, initials150ImageId);
        }

        String signatureInitials = entity.getSignatureInitials();
        if (signatureInitials != null) {
            stmt.bindString(6, signatureInitials);
        }

        String signatureType = entity.getSignatureType();
        if (signatureType != null) {
            stmt.bindString(7, signatureType);
        }

        String signatureName = entity.getSignatureName();
        if (signatureName != null) {
            stmt.bindString(8, signatureName);
        }

        String signatureFont = entity.getSignatureFont();
        if (signatureFont != null) {
            stmt.bindString(9, signatureFont);
        }

        // Dates are bound as their millisecond value, which matches the INTEGER column and the new
        // Date(long) conversion in readEntity.
        java.util.Date adoptedDateTime = entity.getAdoptedDateTime();
        if (adoptedDateTime != null) {
            stmt.bindLong(10, adoptedDateTime.getTime());
        }

        java.util.Date createdDateTime = entity.getCreatedDateTime();
        if (createdDateTime != null) {
            stmt.bindLong(11, createdDateTime.getTime());
        }

        // Byte arrays are bound as blobs; an empty array is still bound, and only null becomes
        // NULL.
        byte[] signatureImage = entity.getSignatureImage();
        if (signatureImage != null) {
            stmt.bindBlob(12, signatureImage);
        }

        byte[] initialImage = entity.getInitialImage();
        if (initialImage != null) {
            stmt.bindBlob(13, initialImage);
        }

        String signatureMimeType = entity.getSignatureMimeType();
        if (signatureMimeType != null) {
            stmt.bindString(14, signatureMimeType);
        }

        String initialMimeType = entity.getInitialMimeType();
        if (initialMimeType != null) {
            stmt.bindString(15, initialMimeType);
        }
    }

    /**
     * Performs the base class attach step first, then hands the stored session to the entity.
     */
    @Override
    protected void attachEntity(SignatureModel entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from column offset+0, and a NULL id yields null instead of whatever
        // getLong returns for a NULL column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public SignatureModel readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the all-fields constructor, whose argument order must match
        // the column order; each NULL column becomes a null field rather than a cursor default.
        SignatureModel entity = new SignatureModel(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // signatureId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // signature150ImageId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // initials150ImageId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // signatureInitials
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // signatureType
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // signatureName
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // signatureFont
                cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // adoptedDateTime
                cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // createdDateTime
                cursor.isNull(offset + 11) ? null : cursor.getBlob(offset + 11), // signatureImage
                cursor.isNull(offset + 12) ? null : cursor.getBlob(offset + 12), // initialImage
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // signatureMimeType
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // initialMimeType
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, SignatureModel entity, int offset) {
        // Refreshes an existing entity in place from the same column positions used to build a new
        // one, overwriting every field, including fields that are now NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSignatureId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSignature150ImageId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setInitials150ImageId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSignatureInitials(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSignatureType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSignatureName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSignatureFont(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAdoptedDateTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setCreatedDateTime(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setSignatureImage(cursor.isNull(offset + 11) ? null : cursor.getBlob(offset + 11));
        entity.setInitialImage(cursor.isNull(offset + 12) ? null : cursor.getBlob(offset + 12));
        entity.setSignatureMimeType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setInitialMimeType(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(SignatureModel entity, long rowId) {
        // Stores the row id SQLite assigned so the in-memory entity matches its row; an entity
        // inserted with a null id that lands in row 5 then returns 5 from getId.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(SignatureModel entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true marks the entity as modifiable, which the base class relies on to write
        // the row id back through updateKeyAfterInsert after inserts.
        return true;
    }

}
