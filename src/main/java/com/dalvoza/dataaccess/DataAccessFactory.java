package com.dalvoza.dataaccess;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.User;
import com.dalvoza.forklift.Result;

/**
 * Provides the ability to issue new instances of data access objects as might be appropriate.
 */
public abstract class DataAccessFactory{
    /**
     * Passing allowReadCached false asks for live data matching the server's response, as
     * documented for recipientManager.
     */
    public abstract AccountManager accountManager(boolean allowReadCached);

    public abstract CustomFieldManager customFieldManager(boolean allowReadCached);

    public abstract DocumentManager documentManager(boolean allowReadCached);

    public abstract EnvelopeManager envelopeManager(boolean allowReadCached);

    public abstract FolderManager folderManager(boolean allowReadCached);

    public abstract ProfileManager profileManager(boolean allowReadCached);

    /**
     * Provides the ability to load recipient data asynchronously.
     * 
     * @param allowReadCached Whether cached data is allowable. If this value is false, then it is
     *            desired to have live data corresponding to equivalent server response data.
     * @return The RecipientManager object whose async methods will provide lists of available recipients.
     */
    public abstract RecipientManager recipientManager(boolean allowReadCached);

    /**
     * Provides the ability to load and store settings asynchronously.
     * 
     * @return The SettingsManager object whose async methods provide for load and store.
     */
    public abstract SettingsManager settingsManager();

    public abstract SignatureManager signatureManager(boolean allowReadCached);

    public abstract TemplateManager templateManager();

    /**
     * A convenience implementation of a {@link LoaderManager.LoaderCallbacks} object that just
     * defaults the {@link LoaderManager.LoaderCallbacks#onLoaderReset(Loader)} callback.
     */
    static abstract class DAFLoaderCallback<D> implements LoaderManager.LoaderCallbacks<Result<D>>{
        /**
         * The user with whom the loaded values are associated.
         */
        protected final User m_User;

        /**
         * Creates a LoaderCallback for the loader eventually requested in
         * {@link LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)}.
         * 
         * @param u The user for whom the loader is to be created.
         */
        public DAFLoaderCallback(User u){
            // This may be null, as in the account creation and login callbacks, which run before
            // any user exists.
            m_User = u;
        }

        /** No state to reset. */
        @Override
        public void onLoaderReset(Loader<Result<D>> loader){
        }
    }

    /**
     * The 'singleton' instance of the data access factory.
     */
    private static DataAccessFactory sFactory;

    /**
     * @return The static reference to the current implementation of the data access factory.
     */
    public static DataAccessFactory getFactory(){
        // This returns null until setFactory is called. Callbacks that look up their manager in a
        // constructor or field initializer fail if they are built before then.
        return sFactory;
    }

    /**
     * @param factory Sets the singleton instance of the data access factory.
     */
    public static void setFactory(DataAccessFactory factory){
        // Callbacks that captured a manager at construction keep the old one. Those that look it
        // up in onCreateLoader use the new one.
        sFactory = factory;
    }
}
