/*
 * Wraps a fallback envelope manager with a local database copy kept in the user's DaoSession. Each
 * loader-returning method builds a DatabaseAsyncChainLoader around the loader that the fallback
 * returns for the same call. In that loader, doLoad gives the database's own answer or throws
 * NO_RESULT, and onFallbackDelivered writes the fallback's result into local rows. Only
 * loadEnvelope reads rows, and only when cached reads are allowed; create, void and delete change
 * rows after the fallback delivers. The recipient URL calls return the fallback's loader
 * unchanged.
 */
package com.dalvoza.db;

import android.content.Context;
import android.support.v4.content.Loader;
import android.util.Log;

import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.Folder;
import com.dalvoza.bizobj.Recipient;
import com.dalvoza.bizobj.User;
import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.dataaccess.EnvelopeManager;
import com.dalvoza.dataaccess.ProgressListener;
import com.dalvoza.forklift.AsyncChainLoader;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Result;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class EnvelopeTable extends BaseTable<EnvelopeManager> implements EnvelopeManager
{    
    /**
     * allowReadCached is read back as m_AllowReadCached in loadEnvelope to decide whether a stored
     * row may answer before the fallback does.
     */
    public EnvelopeTable(Context ctx, EnvelopeManager fallback, boolean allowReadCached)
    {
        super(ctx, fallback, allowReadCached);
    }
    
    @Override
    public AsyncChainLoader<Envelope> createEnvelope(final Envelope env, final User user, ProgressListener progListener)
    {
        // The fallback loader is created right away and handed to the chain loader, which holds
        // both sides of the call.
        return new DatabaseAsyncChainLoader<Envelope>(m_Context, m_Fallback.createEnvelope(env, user, progListener))
        {
            @Override
            public Envelope doLoad() throws ChainLoaderException { throw NO_RESULT; }

            @Override
            public Envelope onFallbackDelivered(Envelope data, Result.Type type) throws ChainLoaderException
            {
                // The created envelope is stored, and the caller gets the stored model's envelope
                // rather than the object the fallback delivered.
                final EnvelopeModel em = EnvelopeModel.createAndInsert(data, user.getDBSession());
                return em.getEnvelope();
            }
        };
    }
    
    @Override
    public AsyncChainLoader<Envelope> loadEnvelope(final UUID envId, final User user)
    {
        return new DatabaseAsyncChainLoader<Envelope>(m_Context, m_Fallback.loadEnvelope(envId, user))
        {
            @Override
            public Envelope doLoad() throws ChainLoaderException
            {
                // With cached reads off, the database side stays silent and only the fallback
                // supplies the envelope.
                if (!EnvelopeTable.this.m_AllowReadCached) throw NO_RESULT;
                
                final DaoSession sesh = user.getDBSession();
                final EnvelopeModelDao env = sesh.getEnvelopeModelDao();
                // Envelope ids are matched as UUID strings; greenDAO's unique() gives null when no
                // row matches.
                EnvelopeModel envelope = env.queryBuilder()
                    .where(EnvelopeModelDao.Properties.EnvelopeId.eq(envId.toString()))
                    .build()
                    .unique();
                if (envelope == null) throw NO_RESULT;
                return envelope.getEnvelope();
            }

            @Override
            public Envelope onFallbackDelivered(Envelope data, Result.Type type) throws ChainLoaderException
            {                
                // Every delivery from the fallback rewrites the stored row, so a later cached read
                // sees the newest data.
                return EnvelopeModel.createAndInsert(data, user.getDBSession()).getEnvelope();
            }
        };
    }
    
    /**
     * @param deepLoad - ignored.
    */
    @Override
    public android.support.v4.content.Loader<Result<Envelope>> loadEnvelope(UUID envId, User user, boolean deepLoad)
    {
        return loadEnvelope(envId, user);
    }

    @Override
    public android.support.v4.content.Loader<Result<Void>> voidAndDeleteEnvelope(Envelope envelope, User user)
    {
        // A single envelope goes through the batch path as a one-element list.
        return voidAndDeleteEnvelopes(Collections.singletonList(envelope), user);
    }

    @Override
    public android.support.v4.content.Loader<Result<Void>> voidAndDeleteEnvelopes(final List<Envelope> envelopes, final User user)
    {
        return new DatabaseAsyncChainLoader<Void>(m_Context, m_Fallback.voidAndDeleteEnvelopes(envelopes, user))
        {
            @Override
            public Void doLoad() throws ChainLoaderException
            {
                // For each envelope, doLoad looks up every search type's folder row by its enum
                // name and unlinks the envelope from it; search types with no stored folder row
                // are skipped.
                for (Envelope env: envelopes)
                {
                    try
                    {
                        FolderModelDao fmDao = user.getDBSession().getFolderModelDao();
                        for (Folder.SearchType type: Folder.SearchType.values())
                        {
                            FolderModel fm = fmDao.queryBuilder()
                                    .where(FolderModelDao.Properties.FolderId.eq(type.name()))
                                    .unique();
                            if (fm == null) continue;
                            
                            fm.getFolder().removeItems(Collections.singleton(env));
                        }
                    }
                    catch (DataProviderException e)
                    {
                        // A failure is logged for this envelope only, and the loop goes on with
                        // the next one.
                        Log.e("FolderTable", "Failed to delete envelope " + env.getID() + " from folder.", e);
                    }
                }
                // Even after the local unlinking, NO_RESULT is thrown, so the loader's result is
                // left to the fallback.
                throw NO_RESULT;
            }

            @Override
            protected Void onFallbackDelivered(Void data, Result.Type type) throws ChainLoaderException
            {
                // The envelope rows and their folder links are deleted only after the fallback has
                // delivered.
                _deleteEnvelopes(user, envelopes);
                return null;
            }
        };
    }

    @Override
    public android.support.v4.content.Loader<Result<Void>> voidEnvelope(final Envelope envelope, final User user)
    {
        return new DatabaseAsyncChainLoader<Void>(m_Context, m_Fallback.voidEnvelope(envelope, user))
        {
            @Override
            public Void doLoad() throws ChainLoaderException { throw NO_RESULT; }

            @Override
            protected Void onFallbackDelivered(Void data, Result.Type type) throws ChainLoaderException
            {
                // The status is set on the caller's object before the folder writes, so the copies
                // that addOrUpdateItems stores carry VOIDED.
                envelope.setStatus(Envelope.Status.VOIDED);
                try
                {
                    FolderModelDao fmDao = user.getDBSession().getFolderModelDao();
                    for (Folder.SearchType searchType: Folder.SearchType.values())
                    {
                        FolderModel fm = fmDao.queryBuilder()
                                .where(FolderModelDao.Properties.FolderId.eq(searchType.name()))
                                .unique();
                        if (fm == null) continue;
                        
                        // A voided envelope stays listed under ALL and CANCELED and is unlinked
                        // from every other search-type folder that has a row.
                        if (searchType == Folder.SearchType.ALL || searchType == Folder.SearchType.CANCELED)
                        {
                            fm.getFolder().addOrUpdateItems(Collections.singleton(envelope));
                        }
                        else
                        {
                            fm.getFolder().removeItems(Collections.singleton(envelope));
                        }
                    }
                }
                catch (DataProviderException e)
                {
                    // The error is logged and not rethrown, so delivery still completes with null.
                    Log.e("FolderTable", "Failed to delete/move envelope " + envelope.getID() + " from folder.", e);
                }
                return null;
            }
        };
    }

    @Override
    public android.support.v4.content.Loader<Result<Void>> deleteEnvelope(Envelope envelope, User user)
    {
        return deleteEnvelopes(Collections.singletonList(envelope), user);
    }

    @Override
    public android.support.v4.content.Loader<Result<Void>> deleteEnvelopes(final List<Envelope> envelopes, final User user)
    {
        return new DatabaseAsyncChainLoader<Void>(m_Context, m_Fallback.deleteEnvelopes(envelopes, user))
        {
            @Override
            public Void doLoad() throws ChainLoaderException { throw NO_RESULT; }

            @Override
            protected Void onFallbackDelivered(Void data, Result.Type type) throws ChainLoaderException
            {
                _deleteEnvelopes(user, envelopes);
                return null;
            }
        };
    }
    
    /**
     * Collects the envelope ids, loads the matching models with a single IN query, then deletes
     * each model's join rows before the model itself, so no join row is left pointing at a removed
     * envelope. Envelopes with no stored row are simply not in the result and are skipped.
     */
    private void _deleteEnvelopes(User user, List<Envelope> envelopes) throws DataProviderException
    {
        final List<UUID> envIds = new ArrayList<UUID>();
        for (Envelope envelope: envelopes)
        {
            envIds.add(envelope.getID());
        }

        final List<EnvelopeModel> list = user.getDBSession().getEnvelopeModelDao().queryBuilder()
            .where(EnvelopeModelDao.Properties.EnvelopeId.in(envIds))
            .build()
            .list();
        
        for (EnvelopeModel em: list)
        {
            // Join rows refer to the model's row id, not to the envelope UUID.
            final List<EnvelopeFolderJoin> efjs = user.getDBSession().getEnvelopeFolderJoinDao().queryBuilder()
                    .where(EnvelopeFolderJoinDao.Properties.EnvelopeId.eq(em.getId()))
                    .build().list();
            for (EnvelopeFolderJoin efj: efjs)
            {
                efj.delete();
            }
            em.delete();
        }
    }

    @Override
    public android.support.v4.content.Loader<Result<URL>> getRecipientURL(User activeUser, UUID envelopeId, Recipient recipient, String returnURL)
    {
        // Recipient URLs are never cached; the fallback's loader is returned as is.
        return m_Fallback.getRecipientURL(activeUser, envelopeId, recipient, returnURL);
    }

    @Override
    public android.support.v4.content.Loader<Result<URL>> getRecipientURL(User activeUser, UUID envelopeId, String returnURL)
    {
        return m_Fallback.getRecipientURL(activeUser, envelopeId, returnURL);
    }
}
