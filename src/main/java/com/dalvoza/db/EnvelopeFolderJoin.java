/*
 * Links one folder row to one envelope row through two required foreign keys and its own row id.
 * The linked FolderModel and EnvelopeModel are loaded lazily through the DAO session and cached
 * until the matching key changes. The delete, refresh and update shortcuts need that session,
 * which is attached through __setDaoSession. A detached instance throws DaoException from those
 * shortcuts and from any relation that still has to be loaded. When parceled, an attached instance
 * whose database has a name travels as that name plus its row id and is re-read from the database
 * on arrival, while any other instance travels as its two keys and arrives detached.
 */
package com.dalvoza.db;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvoza.dataaccess.DataProviderException;

import de.greenrobot.dao.DaoException;

public class EnvelopeFolderJoin implements Parcelable {

    private Long id;

    private FolderModel folder;
    /**
     * A copy rebuilt from a parcel keeps only folderId and envelopeId.
     */
    private long folderId;


    private EnvelopeModel envelope;
    private long envelopeId;

    public EnvelopeFolderJoin(Long id, long folderId, long envelopeId) {
        this.id = id;
        this.folderId = folderId;
        this.envelopeId = envelopeId;
    }

    public EnvelopeFolderJoin(Long id) {
        this.id = id;
    }

    public EnvelopeFolderJoin() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getFolderId() {
        return this.folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public long getEnvelopeId() {
        return this.envelopeId;
    }

    public void setEnvelopeId(long envelopeId) {
        this.envelopeId = envelopeId;
    }

    /**
     * Holds the folderId that folder was last loaded or set for, so getFolder can tell whether the
     * cached object is stale.
     */
    private Long folder__resolvedKey;

    /** To-one relationship, resolved on first access. */
    public FolderModel getFolder() {
        // Reloads when nothing is cached yet or when folderId has changed since the last load, for
        // example after setFolderId(5) following a load for 3; load returns null if no folder row
        // has that id.
        if (folder__resolvedKey == null
                || !folder__resolvedKey.equals(folderId)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
            }
            final FolderModelDao targetDao = daoSession
                    .getFolderModelDao();
            folder = targetDao.load(folderId);
            folder__resolvedKey = folderId;
        }
        return folder;
    }

    public void setFolder(FolderModel folder) {
        if (folder == null) {
            throw new DaoException(
                    "To-one property 'folderId' has not-null constraint; cannot set to-one to null");
        }
        // Setting the object also sets the key and marks it resolved, so a later getFolder returns
        // this object without a query.
        this.folder = folder;
        folderId = folder.getId();
        folder__resolvedKey = folderId;
    }

    private Long envelope__resolvedKey;

    /** To-one relationship, resolved on first access. */
    public EnvelopeModel getEnvelope() {
        // Works like getFolder, but checked against envelopeId.
        if (envelope__resolvedKey == null
                || !envelope__resolvedKey.equals(envelopeId)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
            }
            final EnvelopeModelDao targetDao = daoSession
                    .getEnvelopeModelDao();
            envelope = targetDao.load(envelopeId);
            envelope__resolvedKey = envelopeId;
        }
        return envelope;
    }

    public void setEnvelope(EnvelopeModel envelope) {
        if (envelope == null) {
            throw new DaoException(
                    "To-one property 'envelopeId' has not-null constraint; cannot set to-one to null");
        }
        this.envelope = envelope;
        envelopeId = envelope.getId();
        envelope__resolvedKey = envelopeId;
    }

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EnvelopeFolderJoinDao myDao;

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity and clears the DAO used by delete, refresh and
        // update.
        myDao = daoSession != null ? daoSession.getEnvelopeFolderJoinDao() : null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity
     * context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException(
                    "Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity
     * context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException(
                    "Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity
     * context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException(
                    "Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    DaoSession getDaoSession() {
        return this.daoSession;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Only an attached instance whose database reports a name can be re-read by id; otherwise
        // the two keys are written and the row id is not sent.
        if (daoSession == null || DocuSignDB.getDBName(daoSession.getDatabase()) == null) {
            dest.writeByte((byte) 0);
            dest.writeLong(folderId);
            dest.writeLong(envelopeId);
        }
        else {
            dest.writeByte((byte) 1);
            dest.writeString(DocuSignDB.getDBName(daoSession.getDatabase()));
            // id is unboxed here, so this branch requires a row id to be set.
            dest.writeLong(id);
        }
    }

    public static final Parcelable.Creator<EnvelopeFolderJoin> CREATOR = new Creator<EnvelopeFolderJoin>() {

        @Override
        public EnvelopeFolderJoin createFromParcel(Parcel source) {

            EnvelopeFolderJoin retValue;

            // Fields are read in the order writeToParcel wrote them, starting with the marker
            // byte.
            if (source.readByte() == 1) {
                try {
                    // The named database's session is queried for the row by id; a
                    // DataProviderException from this lookup is rethrown as
                    // BadParcelableException.
                    retValue = DocuSignDB.get(source.readString()).getSession().getEnvelopeFolderJoinDao().queryBuilder()
                            .where(EnvelopeFolderJoinDao.Properties.Id.eq(source.readLong()))
                            .uniqueOrThrow();
                } catch (DataProviderException e) {
                    throw new BadParcelableException(e);
                }
            }
            else {
                // The copy has no row id or session, so its lazy relations and active operations
                // throw until a session is attached.
                retValue = new EnvelopeFolderJoin();
                retValue.folderId = source.readLong();
                retValue.envelopeId = source.readLong();
            }

            return retValue;
        }

        @Override
        public EnvelopeFolderJoin[] newArray(int size) {
            return new EnvelopeFolderJoin[size];
        }
    };

}
