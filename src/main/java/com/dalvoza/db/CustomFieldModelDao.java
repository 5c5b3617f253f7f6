/*
 * Maps CustomFieldModel objects to rows of the customfield table through greenDAO's AbstractDao,
 * which calls bindValues to write an entity into an insert or update statement and readEntity to
 * rebuild one from a cursor row. Column positions are shared by Properties, createTable,
 * bindValues and both readEntity methods, so a column that is added or moved must change in all of
 * them. Each row belongs to one envelope through the indexed ENVELOPE column.
 * _queryEnvelopeModel_Customfields returns all fields for one envelope id, using a query that is
 * built once and then cached.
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
 * DAO for table "customfield".
*/
public class CustomFieldModelDao extends AbstractDao<CustomFieldModel, Long> {

    public static final String TABLENAME = "customfield";

    /**
     * Properties of entity CustomFieldModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal that cursor reads use as offset plus ordinal,
         * and the last is the SQL column name; the true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
        public final static Property Show = new Property(3, Boolean.class, "show", false, "SHOW");
        public final static Property Required = new Property(4, Boolean.class, "required", false, "REQUIRED");
        public final static Property ListItems = new Property(5, String.class, "listItems", false, "LIST_ITEMS");
        /**
         * This is a primitive long, unlike the boxed types above, so the field can't be null; it
         * matches the NOT NULL column and is always bound and read without a null check.
         */
        public final static Property Envelope = new Property(6, long.class, "envelope", false, "ENVELOPE");
    }

    private DaoSession daoSession;

    /**
     * Built on the first relationship lookup and shared by every later call; it is guarded by the
     * lock on this DAO.
     */
    private Query<CustomFieldModel> envelopeModel_CustomfieldsQuery;

    public CustomFieldModelDao(DaoConfig config) {
        super(config);
    }

    public CustomFieldModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the index, so with ifNotExists false a second call fails on the
        // existing table before it reaches the index.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'customfield' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'VALUE' TEXT," + // 2: value
                "'SHOW' INTEGER," + // 3: show
                "'REQUIRED' INTEGER," + // 4: required
                "'LIST_ITEMS' TEXT," + // 5: listItems
                "'ENVELOPE' INTEGER NOT NULL);"); // 6: envelope
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_customfield_ENVELOPE ON customfield (ENVELOPE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'customfield'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CustomFieldModel entity) {
        // Clearing first means any column skipped below because its value is null is sent as SQL
        // NULL, instead of keeping the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }

        Boolean show = entity.getShow();
        if (show != null) {
            // Booleans are stored as INTEGER 1 or 0, and readEntity turns any nonzero value back
            // into true.
            stmt.bindLong(4, show ? 1L : 0L);
        }

        Boolean required = entity.getRequired();
        if (required != null) {
            stmt.bindLong(5, required ? 1L : 0L);
        }

        String listItems = entity.getListItems();
        if (listItems != null) {
            stmt.bindString(6, listItems);
        }
        stmt.bindLong(7, entity.getEnvelope());
    }

    @Override
    protected void attachEntity(CustomFieldModel entity) {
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
    public CustomFieldModel readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so the same method works when this
        // entity's columns start partway through a wider joined row; a NULL SHOW or REQUIRED comes
        // back as null, not false.
        CustomFieldModel entity = new CustomFieldModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // value
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // show
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // required
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // listItems
            cursor.getLong(offset + 6) // envelope
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CustomFieldModel entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setShow(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setRequired(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setListItems(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEnvelope(cursor.getLong(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CustomFieldModel entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, which SQLite uses as the rowid, so an entity inserted
        // with a null id gets the number SQLite assigned, for example 7, written back here.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(CustomFieldModel entity) {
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

    /** Internal query to resolve the "customfields" to-many relationship of EnvelopeModel. */
    public List<CustomFieldModel> _queryEnvelopeModel_Customfields(long envelope) {
        synchronized (this) {
            if (envelopeModel_CustomfieldsQuery == null) {
                QueryBuilder<CustomFieldModel> queryBuilder = queryBuilder();
                // eq(null) only creates parameter slot 0; the real envelope id is set on each call
                // below.
                queryBuilder.where(Properties.Envelope.eq(null));
                envelopeModel_CustomfieldsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter here doesn't
        // disturb a lookup running on another thread.
        Query<CustomFieldModel> query = envelopeModel_CustomfieldsQuery.forCurrentThread();
        query.setParameter(0, envelope);
        return query.list();
    }

}
