package com.dalvoza.dataaccess;

import com.dalvoza.bizobj.User;

/**
 * This is just a convenience class to allow us to not have to instantiate a new EnvelopeManager in
 * each subclass. This just sets up the loader. It does not force implementation upon the loader
 * callback.
 * 
 * @param <D> The data type to return for this callback.
 * @see DataAccessFactory.DAFLoaderCallback
 */
abstract class ESLoaderCallback<D> extends DataAccessFactory.DAFLoaderCallback<D>{
    /** The envelope manager that provides an async way to synchronize envelope data. */
    protected final EnvelopeManager m_Sync;

    /**
     * @param u The user whose data to get.
     * @param allowReadCached Whether to allow using a cached version of the data if available;
     *            passed to {@link DataAccessFactory#envelopeManager(boolean)}.
     */
    public ESLoaderCallback(User u, boolean allowReadCached){
        super(u);
        // The manager is resolved once from the current factory, so the factory must be set before
        // construction. The cached-read choice stays fixed for this callback.
        m_Sync = DataAccessFactory.getFactory().envelopeManager(allowReadCached);
    }
}
