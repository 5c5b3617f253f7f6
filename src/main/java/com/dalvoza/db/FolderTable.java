/*
 * Caches folder lists and folder contents in the local database in front of another FolderManager
 * held as m_Fallback. Each loader it returns first tries a local read in doLoad, throwing
 * NO_RESULT when cached reads are off or the cache is empty. Whatever the fallback loader delivers
 * is written back to the database in onFallbackDelivered before being passed on. For search
 * folders, the loader tracks cached envelopes no delivery has matched yet, so a non-partial
 * delivery can drop local envelopes missing upstream. getDeletedItems and getFolders go straight
 * to the fallback with no caching.
 */
package com.dalvoza.db;

import android.content.Context;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.Folder;
import com.dalvoza.bizobj.User;
import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.dataaccess.FolderManager;
import com.dalvoza.forklift.AsyncChainLoader;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Result;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FolderTable extends BaseTable<FolderManager> implements FolderManager
{
    /**
     * When allowReadCached is false the loaders below never return cached data, yet fallback
     * deliveries are still written to the database.
     */
    public FolderTable(Context context, FolderManager fallback, boolean allowReadCached)
    {
        super(context, fallback, allowReadCached);
    }

    @Override
    public AsyncChainLoader<EnvelopeList> getSearchFolderItems(final User user, final Folder folder)
    {
        return new DatabaseAsyncChainLoader<EnvelopeList>(m_Context, m_Fallback.getSearchFolderItems(user, folder))
        {
            // Both fields are set in doLoad and read in onFallbackDelivered, so the delivery
            // handling depends on doLoad having run first.
            private Folder f;
            private HashSet<Envelope> notyetseen;

            @Override
            public EnvelopeList doLoad() throws ChainLoaderException
            {
                // The folder row is created or reused, and notyetseen created, before the
                // m_AllowReadCached check, so onFallbackDelivered has a folder and a set to work
                // with even when no cached result is returned.
                f = FolderModel.createAndInsert(folder, user.getDBSession()).getFolder();
                notyetseen = new HashSet<Envelope>();

                if (!FolderTable.this.m_AllowReadCached)
                    throw NO_RESULT;
                EnvelopeList envs = new EnvelopeList();
                envs.addAll(f.getItems());
                // The cached list is returned whole, e.g. 12 stored envelopes give start position
                // 0 and total count 12.
                envs.setStartPosition(0);
                envs.setTotalCount(envs.size());
                // Every cached envelope starts as unseen; deliveries remove entries, matched by
                // Envelope's equals and hashCode.
                notyetseen.addAll(envs);
                return envs;
            }

            @Override
            protected EnvelopeList onFallbackDelivered(EnvelopeList data, Result.Type type) throws ChainLoaderException
            {
                // The total reported upstream is stored on every delivery, partial or not.
                f.setRemoteEnvelopeCount(data.getTotalCount());
                if (type == Result.Type.PARTIAL)
                {
                    // Partial deliveries only add or update. Example: cached {A, B, C}, a partial
                    // delivery {A}, then a non-partial {B}: notyetseen ends as {C}, which is
                    // removed.
                    notyetseen.removeAll(data);
                    f.addOrUpdateItems(data);
                }
                else
                {
                    //
                    // Envelopes not seen in any delivery are removed once the full list arrives.
                    //
                    notyetseen.removeAll(data);
                    f.addOrUpdateItems(data);
                    f.removeItems(notyetseen);
                }
                return data;
            }
        };
    }

    @Override
    public AsyncChainLoader<Void> updateFolderItems(final User user, final Folder folder)
    {
        return new DatabaseAsyncChainLoader<Void>(m_Context, m_Fallback.updateFolderItems(user, folder))
        {
            @Override
            public Void doLoad() throws ChainLoaderException
            {
                // No local result is ever offered, so this loader's outcome comes only from the
                // fallback loader.
                throw NO_RESULT;
            }
        };
    }

    /**
     * Method used to retrieve all folders
     */
    @Override
    public AsyncChainLoader<List<? extends Folder>> doGetFolderList(final User user)
    {
        return new DatabaseAsyncChainLoader<List<? extends Folder>>(m_Context, m_Fallback.doGetFolderList(user))
        {
            @Override
            public List<? extends Folder> doLoad() throws ChainLoaderException
            {
                if (!FolderTable.this.m_AllowReadCached)
                    throw NO_RESULT;

                // Reads every stored folder through this user's session; an empty table counts as
                // no result rather than an empty list, leaving the answer to the fallback.
                FolderModelDao dao = user.getDBSession().getFolderModelDao();
                List<FolderModel> fms = dao.queryBuilder().build().list();
                if (fms.isEmpty())
                    throw NO_RESULT;

                return new FolderModel.WrapperList(fms);
            }

            @Override
            protected List<? extends Folder> onFallbackDelivered(List<? extends Folder> data, Result.Type type) throws DataProviderException
            {
                // Each delivered folder is inserted or updated as a FolderModel, and the stored
                // models, not the delivered objects, are returned wrapped.
                ArrayList<FolderModel> models = new ArrayList<FolderModel>(data.size());
                for (com.dalvoza.bizobj.Folder f : data)
                    models.add(FolderModel.createAndInsert(f, user.getDBSession()));

                return new FolderModel.WrapperList(models);
            }
        };
    }

    // =================================================================================================================
    // Forwards to m_Fallback
    // =================================================================================================================

    @Override
    public Loader<Result<List<Envelope>>> getDeletedItems(User user)
    {
        // These two methods return the fallback's loader unchanged, so nothing they load is
        // cached.
        return m_Fallback.getDeletedItems(user);
    }

    @Override
    public Loader<Result<List<Folder>>> getFolders(User user, boolean bLoadTemplateFolders)
    {
        return m_Fallback.getFolders(user, bLoadTemplateFolders);
    }
}
