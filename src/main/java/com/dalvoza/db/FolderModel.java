/*
 * Maps a folder row through greenDAO and gives lazy access to its parent, its subfolders and its
 * envelope links through an attached DaoSession. getFolder exposes the row as a Folder (DBFolder).
 * Its name, owner and type setters change only the in-memory model, while its item operations
 * write EnvelopeFolderJoin rows that link the folder to EnvelopeModel rows straight away.
 * createAndInsert upserts a Folder keyed by either its UUID string or its search type name, then
 * links each of its envelopes. Parcelling sends either the database name plus the row id, or the
 * field values when there is no named database to look the row up in.
 */
package com.dalvoza.db;

import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.Folder;
import com.dalvoza.dataaccess.DataProviderException;

import de.greenrobot.dao.DaoException;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class FolderModel implements Parcelable
{
    /**
     * A live, read-only view: it keeps the given list itself, and each get wraps the model at that
     * position through getFolder, so later changes to that list show through.
     */
    public static class WrapperList extends AbstractList<Folder>
    {
        private List<FolderModel> m_Models;
        public WrapperList(List<FolderModel> models)
        {
            m_Models = models;
        }

        @Override
        public Folder get(int location)
        {
            return m_Models.get(location).getFolder();
        }

        @Override
        public int size()
        {
            return m_Models.size();
        }
    }
    
    /**
     * Row key; null until the row is inserted. createAndInsert uses it to choose between update
     * and insertOrReplace.
     */
    private Long id;
    /**
     * Holds either a folder UUID string or a SearchType name; DBFolder.getID and getSearchType
     * each parse it and return null when it is the other kind.
     */
    private String folderId;
    private String name;
    private String ownerEmail;
    private String ownerUserName;
    /**
     * Enum value stored as an Integer through EnumDaoHelper.
     */
    private Integer type;
    private Integer remoteEnvelopeCount;
    private Long parentId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FolderModelDao myDao;

    private FolderModel parent;
    /**
     * Records which parentId the cached parent was loaded for, so getParent reloads whenever
     * parentId has changed since.
     */
    private Long parent__resolvedKey;

    private List<FolderModel> subfolders;
    private List<EnvelopeFolderJoin> items;

    /**
     * Cached adapter, so repeated getFolder calls return the same DBFolder.
     */
    private Folder m_Folder;
    
    public FolderModel()
    {
        // Can call this constructor for parcelables.
    }

    public FolderModel(Long id)
    {
        this.id = id;
    }

    public FolderModel(Long id, String folderId, String name, String ownerEmail, String ownerUserName, Integer type, Integer remoteEnvelopeCount, Long parentId)
    {
        this.id = id;
        this.folderId = folderId;
        this.name = name;
        this.ownerEmail = ownerEmail;
        this.ownerUserName = ownerUserName;
        this.type = type;
        this.remoteEnvelopeCount = remoteEnvelopeCount;
        this.parentId = parentId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession)
    {
        this.daoSession = daoSession;
        // A null session also clears myDao, after which delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getFolderModelDao() : null;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getFolderId()
    {
        return folderId;
    }

    public void setFolderId(String folderId)
    {
        this.folderId = folderId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getOwnerEmail()
    {
        return ownerEmail;
    }

    public void setOwnerEmail(String ownerEmail)
    {
        this.ownerEmail = ownerEmail;
    }

    public String getOwnerUserName()
    {
        return ownerUserName;
    }

    public void setOwnerUserName(String ownerUserName)
    {
        this.ownerUserName = ownerUserName;
    }

    public Integer getType()
    {
        return type;
    }

    public void setType(Integer type)
    {
        this.type = type;
    }

    public Integer getRemoteEnvelopeCount()
    {
        return remoteEnvelopeCount;
    }

    public void setRemoteEnvelopeCount(Integer remoteEnvelopeCount)
    {
        this.remoteEnvelopeCount = remoteEnvelopeCount;
    }

    public Long getParentId()
    {
        return parentId;
    }

    public void setParentId(Long parentId)
    {
        this.parentId = parentId;
    }

    /** To-one relationship, resolved on first access. */
    public FolderModel getParent()
    {
        // For example, if the cached parent was loaded for key 3 and setParentId(7L) is called,
        // the keys differ and row 7 is loaded on the next call.
        if (parent__resolvedKey == null || !parent__resolvedKey.equals(parentId))
        {
            if (daoSession == null)
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            FolderModelDao targetDao = daoSession.getFolderModelDao();
            parent = targetDao.load(parentId);
            parent__resolvedKey = parentId;
        }
        return parent;
    }

    public void setParent(FolderModel parent)
    {
        this.parent = parent;
        // Keeps parentId and the resolved key in step, so the next getParent returns this object
        // without a query.
        parentId = (parent == null) ? null : parent.getId();
        parent__resolvedKey = parentId;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted; make changes to the target entity.
     */
    public synchronized List<FolderModel> getSubfolders()
    {
        // The first query result is kept; later database changes are not seen until
        // resetSubfolders clears it. The method is synchronized so that two threads don't both
        // query and swap the list.
        if (subfolders == null)
        {
            if (daoSession == null)
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            FolderModelDao targetDao = daoSession.getFolderModelDao();
            subfolders = targetDao._queryFolderModel_Subfolders(id);
        }
        return subfolders;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSubfolders()
    {
        subfolders = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted; make changes to the target entity.
     */
    public synchronized List<EnvelopeFolderJoin> getItems()
    {
        // Same caching as subfolders: the join rows are queried by this row's id once and kept
        // until resetItems.
        if (items == null)
        {
            if (daoSession == null)
            {
                throw new DaoException("Entity is detached from DAO context");
            }
            EnvelopeFolderJoinDao targetDao = daoSession.getEnvelopeFolderJoinDao();
            items = targetDao._queryFolderModel_Items(id);
        }
        return items;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetItems()
    {
        items = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete()
    {
        if (myDao == null)
        {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update()
    {
        if (myDao == null)
        {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context.
     */
    public void refresh()
    {
        if (myDao == null)
        {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /* package */ DaoSession getDaoSession()
    {
        return daoSession;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Without a session or a named database, the receiver could not find the row, so the value
        // form (flag 0) is written. That form carries no id, so the rebuilt model has a null id.
        if (daoSession == null || DocuSignDB.getDBName(daoSession.getDatabase()) == null)
        {
            // No database to look the row up in, so write out the field values.
            dest.writeByte((byte) 0);
            dest.writeString(folderId);
            dest.writeString(name);
            dest.writeString(ownerEmail);
            dest.writeString(ownerUserName);
            // Each nullable number is preceded by a presence byte, because writeInt and writeLong
            // cannot carry null. CREATOR must read in exactly this order.
            dest.writeByte((byte) (type == null ? 0 : 1));
            if (type != null) dest.writeInt(type);
            dest.writeByte((byte) (remoteEnvelopeCount == null ? 0 : 1));
            if (remoteEnvelopeCount != null) dest.writeInt(remoteEnvelopeCount);
            dest.writeByte((byte) (parentId == null ? 0 : 1));
            if (parentId != null) dest.writeLong(parentId);
        }
        else
        {
            // We can use real ids.
            dest.writeByte((byte) 1);
            dest.writeString(DocuSignDB.getDBName(daoSession.getDatabase()));
            // The id is unboxed here, so the model must already have a row id whenever it has a
            // named database.
            dest.writeLong(id);
        }
    }

    public static final Parcelable.Creator<FolderModel> CREATOR = new Parcelable.Creator<FolderModel>()
    {
        @Override
        public FolderModel createFromParcel(Parcel source)
        {
            // The first byte chooses the form; the reference form then reads the database name
            // before the row id, matching how they were written.
            if (source.readByte() == 1)
            {
                try
                {
                    // The receiver loads its own copy of the row; uniqueOrThrow fails if the row
                    // is gone, and a DataProviderException is rethrown as BadParcelableException.
                    return DocuSignDB.get(source.readString()).getSession().getFolderModelDao()
                            .queryBuilder()
                            .where(FolderModelDao.Properties.Id.eq(source.readLong()))
                            .uniqueOrThrow();
                }
                catch (DataProviderException e)
                {
                    throw new BadParcelableException(e);
                }
            }
            else
            {
                // The value form gives a detached model with no id or session, so its relation
                // getters and delete, update and refresh all throw DaoException.
                FolderModel fm = new FolderModel();
                fm.folderId = source.readString();
                fm.name = source.readString();
                fm.ownerEmail = source.readString();
                fm.ownerUserName = source.readString();
                if (source.readByte() == 1) fm.type = source.readInt();
                if (source.readByte() == 1) fm.remoteEnvelopeCount = source.readInt();
                if (source.readByte() == 1) fm.parentId = source.readLong();

                return fm;
            }
        }
        
        @Override
        public FolderModel[] newArray(int size)
        {
            return new FolderModel[size];
        }
    };
    
    public static com.dalvoza.db.FolderModel createAndInsert(Folder f, DaoSession sesh)
    {
        String folderId;
        // A folder with a UUID is keyed by its string form; otherwise its search type's name is
        // the key, and having neither is rejected.
        if (f.getID() != null)
        {
            folderId = f.getID().toString();
        }
        else
        {
            if (f.getSearchType() == null) throw new IllegalArgumentException("Must have either an ID or a SearchType set.");
            
            // If an ID isn't set, it's a predefined folder.
            folderId = f.getSearchType().name();
        }
        
        // Reusing the row with the same folderId makes repeated calls update that row instead of
        // adding a second one; unique() gives null when no row matches.
        FolderModel fm = sesh.getFolderModelDao().queryBuilder()
            .where(FolderModelDao.Properties.FolderId.eq(folderId))
            .unique();
        if (fm == null) fm = new FolderModel();
        
        fm.folderId = folderId;        
        fm.name = f.getName();
        fm.ownerEmail = f.getOwnerEmail();
        fm.ownerUserName = f.getOwnerUserName();
        fm.remoteEnvelopeCount = f.getRemoteEnvelopeCount();
        // parentId is not set here, so a reused row keeps its parent and a new row has none.
        fm.type = EnumDaoHelper.setEnum(f.getType());
        
        // A reused row already has an id and is updated; a new model relies on insertOrReplace to
        // fill in its id, which the join rows below need.
        if (fm.id != null)
        {
            sesh.update(fm);
        }
        else
        {
            sesh.insertOrReplace(fm);
        }
        
        // Next, insert all Envelope items.
        for (Envelope env: new ArrayList<Envelope>(f.getItems()))
        {
            final EnvelopeModel em = EnvelopeModel.createAndInsert(env, sesh);
            // The envelope is skipped when a join for this envelope row and this folder row
            // already exists, so calling again adds no duplicate links; envelopes no longer in f
            // keep their old links.
            if (!sesh.getEnvelopeFolderJoinDao().queryBuilder()
                    .where(EnvelopeFolderJoinDao.Properties.EnvelopeId.eq(em.getId()),
                           EnvelopeFolderJoinDao.Properties.FolderId.eq(fm.getId())).list().isEmpty()) continue;
            final EnvelopeFolderJoin efj = new EnvelopeFolderJoin();
            efj.setEnvelope(em);
            efj.setFolder(fm);
            sesh.insertOrReplace(efj);
        }
        // Clears both cached relations, so the next getItems or getSubfolders queries again and
        // sees the joins just written.
        fm.resetItems();
        fm.resetSubfolders();
        
        return fm;
    }

    public Folder getFolder()
    {
        if (m_Folder == null)
        {
            m_Folder = new DBFolder(this);
        }
        return m_Folder;
    }

    /**
     * Folder backed by a FolderModel. Name, owner, type, id and count setters change only the
     * model's fields and are not saved until the model is updated, while the item methods insert
     * and delete join rows at once through the model's session, which must be attached.
     */
    static class DBFolder extends Folder
    {
        /**
         * Reads back the FolderModel that writeToParcel stores and returns that model's cached
         * DBFolder.
         */
        public static final Parcelable.Creator<DBFolder> CREATOR = new Parcelable.Creator<DBFolder>()
        {
            @Override
            public DBFolder createFromParcel(Parcel source)
            {
                // Kinda convoluted way to make Parcel serialization work.
                return (DBFolder) ((FolderModel)source.readParcelable(getClass().getClassLoader())).getFolder();
            }

            @Override
            public DBFolder[] newArray(int size)
            {
                return new DBFolder[size];
            }
        };
        
        private final FolderModel mModel;
        private EnvelopeModelWrapperList m_Items;
        
        public DBFolder(FolderModel fm)
        {
            mModel = fm;
        }
        
        @Override
        public SearchOrderBy getSearchOrderBy()
        {
            return null;
        }
        
        @Override
        public void setSearchOrderBy(SearchOrderBy searchOrderBy)
        {
        }
        
        @Override
        public void setSearchType(SearchType searchType)
        {
            // This overwrites folderId, so a folder that had a UUID id now returns null from
            // getID.
            mModel.setFolderId(searchType.name());
        }
        
        @Override
        public SearchType getSearchType()
        {
            SearchType type = null;
            try
            {
                // A folderId that is not a SearchType name, such as a UUID string, makes valueOf
                // throw; that is caught and null is returned.
                type = Enum.valueOf(SearchType.class, mModel.getFolderId());
            }
            catch (IllegalArgumentException iae) { }
            
            return type;
        }
        
        @Override
        public void setItems(List<? extends Envelope> items)
        {
            // Replaces every link of this folder: the old join rows are deleted and the cached
            // list is emptied, then one model and one join row are stored per envelope. The
            // envelope rows that were unlinked are not deleted.
            final List<EnvelopeFolderJoin> efjs = mModel.getItems();
            final EnvelopeFolderJoinDao efjd = mModel.daoSession.getEnvelopeFolderJoinDao();
            for (EnvelopeFolderJoin efj: efjs)
            {
                efjd.delete(efj);
            }
            efjs.clear();
            
            for (Envelope env: items)
            {
                final EnvelopeModel em = EnvelopeModel.createAndInsert(env, mModel.daoSession);
                final EnvelopeFolderJoin efj = new EnvelopeFolderJoin();
                efj.setEnvelope(em);
                efj.setFolder(mModel);
                efjd.insert(efj);
                efjs.add(efj);
            }
        }
        
        @Override
        public void addOrUpdateItems(Collection<? extends Envelope> items)
        {
            final List<EnvelopeFolderJoin> efjs = mModel.getItems();
            final EnvelopeFolderJoinDao efjd = mModel.daoSession.getEnvelopeFolderJoinDao();
            final EnvelopeModelDao emd = mModel.daoSession.getEnvelopeModelDao();
            
            // Look up all existing envelope models in one query.
            final ArrayList<UUID> envUuids = new ArrayList<UUID>();
            for (Envelope env: items)
            {
                envUuids.add(env.getID());
            }
            
            final HashMap<String, EnvelopeModel> existingEms = new HashMap<String, EnvelopeModel>();
            for (EnvelopeModel em: emd.queryBuilder().where(EnvelopeModelDao.Properties.EnvelopeId.in(envUuids)).list())
            {
                existingEms.put(em.getEnvelopeId(), em);
            }
            
            // Existing joins for this folder are keyed by their envelope row id cast to int.
            final SparseArray<EnvelopeFolderJoin> existingEfjs = new SparseArray<EnvelopeFolderJoin>();
            for (EnvelopeFolderJoin efj: efjs)
            {
                existingEfjs.put(((int)efj.getEnvelopeId()), efj);
            }
            
            for (Envelope env: items)
            {
                EnvelopeModel foundEm = existingEms.get(env.getID().toString());
                if (foundEm == null)
                {
                    foundEm = new EnvelopeModel();
                }
                // The envelope's data is written into the found or new model. The next line
                // unboxes the model's id, so the model must have a row id once setEnvelope
                // returns.
                foundEm.setEnvelope(env, mModel.daoSession);
                
                EnvelopeFolderJoin foundEfj = existingEfjs.get(((int)(long)foundEm.getId()));
                // A join is added only when this folder has none for the envelope; envelopes that
                // are not in items keep their existing links.
                if (foundEfj == null)
                {
                    foundEfj = new EnvelopeFolderJoin();
                    foundEfj.setFolder(mModel);
                    foundEfj.setEnvelope(foundEm);
                    efjd.insertOrReplace(foundEfj); // True efficiency would do bulk insert/replace.
                    efjs.add(foundEfj);
                }
            }
        }
        
        @Override
        public void removeItems(Collection<? extends Envelope> items)
        {
            final List<EnvelopeFolderJoin> efjs = mModel.getItems();
            final EnvelopeFolderJoinDao efjd = mModel.daoSession.getEnvelopeFolderJoinDao();
            final EnvelopeModelDao emd = mModel.daoSession.getEnvelopeModelDao();
            
            // Null envelopes in items are skipped, as are envelopes with no stored row.
            if (emd == null) return;
            for (Envelope env: items)
            {
                if (env == null) continue;

                final EnvelopeModel em = emd.queryBuilder().where(EnvelopeModelDao.Properties.EnvelopeId.eq(env.getID())).unique();
                if (em == null) continue;
                
                final EnvelopeFolderJoin efj = efjd.queryBuilder()
                    .where(EnvelopeFolderJoinDao.Properties.EnvelopeId.eq(em.getId()),
                           EnvelopeFolderJoinDao.Properties.FolderId.eq(mModel.getId())).unique();
                // Only this folder's link is removed, from both the database and the cached list;
                // the envelope row and its links to other folders stay.
                if (efj != null)
                {
                    efjd.delete(efj);
                    efjs.remove(efj);
                }
            }
        }
        
        @Override
        public EnvelopeModelWrapperList getItems()
        {
            // The view is created once, but it reads mModel.getItems() on each call, so it follows
            // resets and edits of the join list.
            if (m_Items == null)
            {
                m_Items = new EnvelopeModelWrapperList();
            }
            return m_Items;
        }

        @Override
        public void setType(Type t)
        {
            // The enum goes through EnumDaoHelper so the column holds an Integer, the same mapping
            // that getType reverses.
            mModel.setType(EnumDaoHelper.setEnum(t));
        }

        @Override
        public Type getType()
        {
            return EnumDaoHelper.getEnum(Type.class, mModel.getType());
        }

        @Override
        public void setParent(Folder parent)
        {
            throw new UnsupportedOperationException("Not yet implemented.");
        }

        @Override
        public Folder getParent()
        {
            throw new UnsupportedOperationException("Not yet implemented.");
        }

        @Override
        public void setOwnerUserName(String oun)
        {
            mModel.setOwnerUserName(oun);
        }

        @Override
        public String getOwnerUserName()
        {
            return mModel.getOwnerUserName();
        }

        @Override
        public void setOwnerEmail(String ownerEmail)
        {
            mModel.setOwnerEmail(ownerEmail);
        }

        @Override
        public String getOwnerEmail()
        {
            return mModel.getOwnerEmail();
        }

        @Override
        public void setName(String name)
        {
            mModel.setName(name);
        }

        @Override
        public String getName()
        {
            return mModel.getName();
        }

        @Override
        public void setSubfolders(List<Folder> sub)
        {
            throw new UnsupportedOperationException("Not yet implemented.");
        }

        @Override
        public List<Folder> getSubfolders()
        {
            throw new UnsupportedOperationException("Not yet implemented.");
        }

        @Override
        public void setID(UUID id)
        {
            mModel.setFolderId(id.toString());
        }

        /**
         * Folders keyed by a search type name return null here, because their folderId is not a
         * UUID string.
         */
        @Override
        public UUID getID()
        {
            try
            {
                return UUID.fromString(mModel.getFolderId());
            }
            catch (IllegalArgumentException iae)
            {
                return null;
            }
        }
        
        @Override
        public void setRemoteEnvelopeCount(int remoteEnvelopeCount)
        {
            mModel.setRemoteEnvelopeCount(remoteEnvelopeCount);
        }
        
        @Override
        public int getRemoteEnvelopeCount()
        {
            // The stored Integer is unboxed to the int this method returns.
            return mModel.getRemoteEnvelopeCount();
        }

        @Override
        public Uri getUri()
        {
            return null;
        }
        
        @Override
        public void setUri(Uri uri)
        {
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Only the model is written, and its own writeToParcel chooses between the row
            // reference and the field values.
            dest.writeParcelable(mModel, 0);
        }
        
        private class EnvelopeModelWrapperList extends AbstractList<Envelope>
        {
            @Override
            public Envelope get(int location)
            {
                // Each position goes from a join row to its envelope model and then to its
                // Envelope; a join whose envelope model is missing yields null.
                final EnvelopeModel em = mModel.getItems().get(location).getEnvelope();
                return em != null ? em.getEnvelope() : null;
            }

            @Override
            public int size()
            {
                return mModel.getItems().size();
            }
        }
    }
}
