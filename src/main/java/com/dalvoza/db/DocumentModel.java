/*
 * A greenDAO entity for one stored document row: document id, name, order, MIME type, file path,
 * size and owning envelope. createAndInsert copies a Document's data stream into a file under a
 * per-database directory and then inserts or updates the matching row. A row is matched by its
 * file path, and duplicates are cleared first. The entity is Parcelable in two layouts: an
 * attached entity with a known DB name writes only that name and its id and is re-queried on read,
 * while any other entity writes every field. getDocument exposes the entity through a lazily
 * created DBDocument that reads and writes through to these fields. delete, update and refresh
 * need __setDaoSession to have been called with a non-null session first.
 */
package com.dalvoza.db;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import com.dalvoza.bizobj.Document;
import com.dalvoza.bizobj.FileDocument;
import com.dalvoza.common.DSApplication;
import com.dalvoza.common.DSUtil;
import com.dalvoza.dataaccess.DataProviderException;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.Query;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class DocumentModel implements Parcelable {
    private Long id;
    private String documentId;

    private String name;
    private Integer docOrder;
    private String mimeType;
    private String uri;
    private Long size;
    private long envelope;

    /**
     * Transient and set only through __setDaoSession; null means the entity is detached, and
     * delete, update and refresh then throw DaoException.
     */
    private transient DocumentModelDao myDao;
    private transient DaoSession daoSession;

    /**
     * Cached adapter built on the first getDocument call, so every caller gets the same wrapper
     * over this entity; it is not written to the parcel.
     */
    private DBDocument m_Document;

    public DocumentModel() {
    }

    public DocumentModel(Long id) {
        this.id = id;
    }

    public DocumentModel(Long id, String documentId, String name, Integer docOrder, String mimeType, String uri, Long size, long envelope) {
        this.id = id;
        this.documentId = documentId;
        this.name = name;
        this.docOrder = docOrder;
        this.mimeType = mimeType;
        this.uri = uri;
        this.size = size;
        this.envelope = envelope;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity, because myDao becomes null as well.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDocumentModelDao() : null;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDocumentId() {
        return this.documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getDocOrder() {
        return this.docOrder;
    }

    public void setDocOrder(Integer docOrder) {
        this.docOrder = docOrder;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Long getSize() {
        return this.size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public long getEnvelope() {
        return this.envelope;
    }

    public void setEnvelope(long envelope) {
        this.envelope = envelope;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    DaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Attached layout: the reader only needs the database name and the row id, and id must be
        // non-null because writeLong unboxes it.
        if(daoSession != null && DocuSignDB.getDBName(daoSession.getDatabase()) != null) {
            // The leading flag byte tells CREATOR which layout follows, so the field order here
            // must match createFromParcel exactly.
            dest.writeByte((byte) 1);
            dest.writeString(DocuSignDB.getDBName(daoSession.getDatabase()));
            dest.writeLong(id);
        } else {
            dest.writeByte((byte) 0);
            dest.writeString(documentId);
            dest.writeString(name);
            // Nullable fields get a presence byte first: a null docOrder writes only 0, while an
            // order of 3 writes 1 and then 3.
            dest.writeByte((byte) (docOrder == null ? 0 : 1));
            if(docOrder != null)
                dest.writeInt(docOrder);
            dest.writeString(mimeType);
            dest.writeString(uri);
            dest.writeByte((byte) (size == null ? 0 : 1));
            if(size != null)
                dest.writeLong(size);
            dest.writeLong(envelope);
        }
    }

    /**
     * Sentinel envelope id that routes files to the library directory and drops the envelope id
     * from their names.
     */
    public static final Long LIBRARY_ID = Long.MIN_VALUE;

    public static final Creator<DocumentModel> CREATOR = new Creator<DocumentModel>() {
        public DocumentModel createFromParcel(Parcel source) {
            DocumentModel dm;
            // Reads the same flag byte and field order that writeToParcel wrote.
            if(source.readByte() == (byte) 1) {
                try {
                    // Re-queries the row by id in the named database; only a DataProviderException
                    // is wrapped in BadParcelableException.
                    dm = DocuSignDB.get(source.readString()).getSession()
                            .getDocumentModelDao().queryBuilder().where(DocumentModelDao.Properties.Id.eq(source.readLong()))
                            .uniqueOrThrow();
                } catch(DataProviderException e) {
                    throw new BadParcelableException(e);
                }
            } else {
                // Detached layout: the new entity has no session and a null id, so delete, update
                // and refresh on it throw.
                dm = new DocumentModel();
                dm.documentId = source.readString();
                dm.name = source.readString();
                if(source.readByte() == (byte) 1)
                    dm.docOrder = source.readInt();
                dm.mimeType = source.readString();
                dm.uri = source.readString();
                if(source.readByte() == (byte) 1)
                    dm.size = source.readLong();
                dm.envelope = source.readLong();
            }
            return dm;
        }

        public DocumentModel[] newArray(int size) {
            return new DocumentModel[size];
        }
    };

    public static DocumentModel createAndInsert(Document doc, Long envelopeId, DaoSession sesh) throws IOException {
        // Formats the ID as decimal with an English locale so the digits stay ASCII; getID later
        // parses this string back.
        String documentId = String.format(Locale.ENGLISH, "%d", doc.getID());

        File tempF, f;
        // Naming example: envelope 42 and document 7 give a temp file "TEMP_db42_7" and a final
        // file "db42_7"; for LIBRARY_ID they give "TEMP_db_7" and "db_7".
        if(LIBRARY_ID.equals(envelopeId)) {
            tempF = new File(getLibraryDirectory(sesh), "TEMP_db_" + documentId);
            f = new File(getLibraryDirectory(sesh), "db_" + documentId);
        } else {
            tempF = new File(getDataDirectory(sesh), "TEMP_db" + envelopeId + "_" + documentId);
            f = new File(getDataDirectory(sesh), "db" + envelopeId + "_" + documentId);
        }

        // Existing rows are found by their final absolute file path, not by document or envelope
        // id.
        Query<DocumentModel> query = sesh.getDocumentModelDao().queryBuilder()
                .where(DocumentModelDao.Properties.Uri.eq(f.getAbsolutePath())).build();

        DocumentModel dm = null;
        try {
            // uniqueOrThrow fails on zero or on several matches; every match is then deleted,
            // which deletes nothing when there are none, and dm stays null so a fresh entity is
            // built.
            dm = query.uniqueOrThrow();
        } catch(DaoException e) {
            List<DocumentModel> dml = query.list();
            for(DocumentModel deleteThis : dml) {
                sesh.delete(deleteThis);
            }
        }
        if(dm == null) {
            dm = new DocumentModel();
        }

        // Metadata is refreshed from doc for both reused and new rows; envelopeId is unboxed here,
        // so it must be non-null.
        dm.envelope = envelopeId;
        dm.documentId = documentId;
        dm.name = doc.getName();
        dm.docOrder = doc.getOrder();
        dm.mimeType = doc.getMimeType();
        dm.size = doc.getDataSize();

        // A reused row already points at its file, so only its metadata is updated and the data is
        // not copied again.
        if(dm.uri != null) {
            sesh.update(dm);
        } else {
            dm.uri = f.getAbsolutePath();

            FileOutputStream fos = null;
            InputStream is = null;
            try {
                // Data is piped into the temp file first and only then renamed, so the final path
                // is created from a complete copy.
                fos = new FileOutputStream(tempF);
                is = doc.getDataStream();
                DSUtil.pipe(is, fos);
            } finally {
                // The nested finally closes the input stream even if closing the output stream
                // throws.
                try {
                    if(fos != null)
                        fos.close();
                } finally {
                    if(is != null)
                        is.close();
                }
            }

            tempF.renameTo(f);
            // The row is stored only after the file has been written and renamed.
            sesh.insertOrReplace(dm);
        }

        return dm;
    }

    private static File getLibraryDirectory(DaoSession sesh) throws IOException {
        // Directories are keyed by the database file name: a database at /a/main.db uses
        // <files>/main.db/libraryData.
        return getLibraryDirectory(new File(sesh.getDatabase().getPath()).getName());
    }

    private static File getDataDirectory(DaoSession sesh) throws IOException {
        return getDataDirectory(new File(sesh.getDatabase().getPath()).getName());
    }

    static File getDataDirectory(String dbName) throws IOException {
        File dbData = new File(new File(DSApplication.getFilesDirectory(), dbName), "dbData");

        // mkdirs returns false when the directory already exists, so isDirectory separates that
        // case from a real failure.
        if(!dbData.mkdirs() && !dbData.isDirectory()) {
            throw new FileNotFoundException("Unable to create DB data directory: " + dbData.getAbsolutePath());
        }

        return dbData;
    }

    static File getLibraryDirectory(String dbName) throws IOException {
        File libData = new File(new File(DSApplication.getFilesDirectory(), dbName), "libraryData");

        if(!libData.mkdirs() && !libData.isDirectory()) {
            throw new FileNotFoundException("Unable to create Library data directory: " + libData.getAbsolutePath());
        }

        return libData;
    }

    static void cleanupDirectories(String dbName) {
        // Deletes the database's whole folder, which removes both the dbData and the libraryData
        // trees.
        DSUtil.deleteRecursively(new File(DSApplication.getFilesDirectory(), dbName));
    }

    public Document getDocument() {
        if(m_Document == null) {
            m_Document = new DBDocument(this);
        }
        return m_Document;
    }

    /**
     * FileDocument adapter that holds no data itself and forwards every getter and setter to
     * mModel, so changes only persist once the model is updated through its DAO.
     */
    private static class DBDocument extends FileDocument {
        DocumentModel mModel;

        public DBDocument(DocumentModel dm) {
            mModel = dm;
        }

        public static final Creator<DBDocument> CREATOR = new Creator<DBDocument>() {
            @Override
            public DBDocument createFromParcel(Parcel source) {
                // Reads the wrapped DocumentModel parcel and returns that model's cached wrapper
                // rather than building a separate one.
                return (DBDocument) ((DocumentModel)source.readParcelable(getClass().getClassLoader())).getDocument();
            }

            @Override
            public DBDocument[] newArray(int size) {
                return new DBDocument[size];
            }
        };

        @Override
        public String getFileExtension() {
            // Lowercases the MIME type before the lookup; MimeTypeMap returns null for a type it
            // does not know.
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(getMimeType().toLowerCase(Locale.ENGLISH));
        }

        @Override
        protected void setData(File f) {
            // Only records the new path on the model; nothing reaches the database until the model
            // is updated.
            mModel.setUri(f.getAbsolutePath());
        }

        @Override
        protected String _getName() {
            return mModel.getName();
        }

        @Override
        public void setID(int id) {
            mModel.setDocumentId(String.format("%d", id));
        }

        @Override
        public int getID() {
            // documentId must hold a decimal int string, as written by createAndInsert and setID.
            return Integer.parseInt(mModel.getDocumentId());
        }

        @Override
        public void setOrder(int order) {
            mModel.setDocOrder(order);
        }

        @Override
        public int getOrder() {
            // Unboxes docOrder, so a model whose order is null throws NullPointerException here.
            return mModel.getDocOrder();
        }

        @Override
        public String getMimeType() {
            return mModel.getMimeType();
        }

        @Override
        public void setMimeType(String type) {
            mModel.setMimeType(type);
        }

        @Override
        public void setName(String title) {
            mModel.setName(title);
        }

        @Override
        protected File getFile() {
            // The backing file is always the one named by the model's current uri.
            return new File(mModel.getUri());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel p, int flags) {
            // Only the model is written, so the CREATOR above rebuilds the wrapper from the
            // model's own parcel layout.
            p.writeParcelable(mModel, 0);
        }
    }
}
