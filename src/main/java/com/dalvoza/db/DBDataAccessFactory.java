/*
 * Builds data managers that put a local database layer in front of another factory. Each wrapped
 * request first gets the matching manager from the fallback factory with the same allowReadCached
 * flag, then wraps it in a table class that also receives the context and that flag. Custom field,
 * settings and template managers are returned from the fallback unwrapped.
 */
package com.dalvoza.db;

import android.content.Context;

import com.dalvoza.dataaccess.AccountManager;
import com.dalvoza.dataaccess.CustomFieldManager;
import com.dalvoza.dataaccess.DataAccessFactory;
import com.dalvoza.dataaccess.DocumentManager;
import com.dalvoza.dataaccess.EnvelopeManager;
import com.dalvoza.dataaccess.FolderManager;
import com.dalvoza.dataaccess.ProfileManager;
import com.dalvoza.dataaccess.RecipientManager;
import com.dalvoza.dataaccess.SettingsManager;
import com.dalvoza.dataaccess.SignatureManager;
import com.dalvoza.dataaccess.TemplateManager;

public final class DBDataAccessFactory extends DataAccessFactory {
    /**
     * Source of every manager, wrapped or not; it must not be null, since each method calls it.
     */
    private final DataAccessFactory mFallback;
    private final Context mCtx;

    public DBDataAccessFactory(Context ctx, DataAccessFactory fallback) {
        mFallback = fallback;
        mCtx = ctx;
    }

    @Override
    public EnvelopeManager envelopeManager(boolean allowReadCached) {
        // A new fallback manager and a new wrapper are created on every call; nothing is cached
        // between calls.
        return new EnvelopeTable(mCtx, mFallback.envelopeManager(allowReadCached), allowReadCached);
    }

    @Override
    public FolderManager folderManager(boolean allowReadCached) {
        return new FolderTable(mCtx, mFallback.folderManager(allowReadCached), allowReadCached);
    }

    @Override
    public DocumentManager documentManager(boolean allowReadCached) {
        return new DocumentTable(mCtx, mFallback.documentManager(allowReadCached), allowReadCached);
    }

    @Override
    public RecipientManager recipientManager(boolean allowReadCached) {
        return new RecipientTable(mCtx, mFallback.recipientManager(allowReadCached), allowReadCached);
    }

    @Override
    public CustomFieldManager customFieldManager(boolean allowReadCached) {
        // No table wrapper here: the fallback's manager is returned as is.
        return mFallback.customFieldManager(allowReadCached);
    }

    @Override
    public AccountManager accountManager(boolean allowReadCached) {
        return new AccountTable(mCtx, mFallback.accountManager(allowReadCached), allowReadCached);
    }

    @Override
    public ProfileManager profileManager(boolean allowReadCached) {
        return new ProfileTable(mCtx, mFallback.profileManager(allowReadCached), allowReadCached);
    }

    @Override
    public SignatureManager signatureManager(boolean allowReadCached) {
        return new SignatureTable(mCtx, mFallback.signatureManager(allowReadCached), allowReadCached);
    }

    @Override
    public SettingsManager settingsManager() {
        return mFallback.settingsManager();
    }

    @Override
    public TemplateManager templateManager() {
        return mFallback.templateManager();
    }
}
