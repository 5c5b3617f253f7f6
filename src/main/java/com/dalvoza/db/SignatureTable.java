/*
 * Wraps a fallback SignatureManager with a local cache that holds at most one SignatureModel row
 * per user in the signature table. Each loader method builds a DatabaseAsyncChainLoader around the
 * fallback's loader: doLoad either supplies an answer from the database or throws NO_RESULT to
 * defer, and onFallbackDelivered receives the fallback's result. Only getUserSignature reads the
 * table, and only when m_AllowReadCached is set. That method and deleteUserSignature also write to
 * the table, while the other methods defer or pass straight through without touching it.
 */
package com.dalvoza.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.Loader;
import android.util.Log;

import com.dalvoza.bizobj.Signature;
import com.dalvoza.bizobj.User;
import com.dalvoza.dataaccess.SignatureManager;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Result;
import com.dalvoza.ink.SignatureType;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * SignatureTable is a database that implements the SignatureManager interface.
 */
public class SignatureTable extends BaseTable<SignatureManager> implements SignatureManager {

    /**
     * Log tag for the debug messages written when a signature is read from or saved to the
     * database.
     */
    public static final String TAG = "SignatureTable";

    /**
     * Instantiates a new SignatureTable.
     *
     * @param context
     *         The context.
     * @param signatureManager
     *         A fallback {@link com.dalvoza.dataaccess.SignatureManager}.
     * @param allowCache
     *         Whether to return cached values.
     */
    public SignatureTable(Context context, SignatureManager signatureManager, boolean allowCache) {
        super(context, signatureManager, allowCache);
    }

    @Override
    public Loader<Result<List<Signature>>> getUserSignatures(final User user) {
        // doLoad always throws NO_RESULT, so the list comes from the fallback loader and is passed
        // on unchanged; nothing is cached locally.
        return new DatabaseAsyncChainLoader<List<Signature>>(m_Context, m_Fallback.getUserSignatures(user)) {
            @Override
            public List<Signature> doLoad() throws ChainLoaderException {
                throw NO_RESULT;
            }

            @Override
            @SuppressWarnings("unchecked")
            public List<Signature> onFallbackDelivered(final List<Signature> result, Result.Type type) throws ChainLoaderException {
                return super.onFallbackDelivered(result, type);
            }
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public Loader<Result<Signature>> getUserSignature(final User user) {
        return new DatabaseAsyncChainLoader<Signature>(m_Context, m_Fallback.getUserSignature(user)) {
            @Override
            public Signature doLoad() throws ChainLoaderException {

                // Check if we should return value from cache
                if (!m_AllowReadCached) {
                    // When caching is disallowed, the database read is skipped and the fallback's
                    // value is used, although onFallbackDelivered still stores that value.
                    throw NO_RESULT;
                }

                // Try to get it from the db first.
                DaoSession sesh = user.getDBSession();
                SignatureModelDao signatureModelDao = sesh.getSignatureModelDao();
                QueryBuilder qb = signatureModelDao.queryBuilder();

                // Matches the UNIQUE USER_ID column against the string form of the user id, so at
                // most one row can match and unique() returns that row or null.
                qb.where(SignatureModelDao.Properties.UserId.eq(user.getUserID().toString()));

                SignatureModel signatureModel = (SignatureModel) qb.build().unique();
                if (signatureModel == null) {
                    // If not, throw an exception to ask for it via Rest.
                    throw NO_RESULT;
                }
                Log.d(TAG, "We got the signature from the db");
                // Converts the stored row back into a Signature for the caller.
                return signatureModel.buildSignature();
            }

            @Override
            public Signature onFallbackDelivered(final Signature result, Result.Type type) throws ChainLoaderException {
                // Runs with the fallback's result; the log line is written even when that result
                // is null.
                Signature sig = null;
                Log.d(TAG, "Saving the signature from rest");
                // A null result from the fallback is treated as no signature, so the user's cached
                // row is deleted and cannot be served later.
                if (result == null) {
                    SignatureModel.delete(user, user.getDBSession());
                    sig = super.onFallbackDelivered(result, type);
                    return sig;
                }

                // For a non-null result, the value delivered is whatever createAndInsert returns
                // after storing it, not the fallback's object itself.
                sig = SignatureModel.createAndInsert(result, user, user.getDBSession());
                return sig;
            }
        };
    }

    @Override
    public Signature getRecipientSignature(final String envelopeId, final String recipientGuid, final User user) throws ChainLoaderException {
        // Synchronous and uncached: the call goes straight to the fallback, so any
        // ChainLoaderException it throws reaches the caller.
        return m_Fallback.getRecipientSignature(envelopeId, recipientGuid, user);
    }

    @Override
    public Loader<Result<Void>> deleteUserSignature(final String signatureName, User user) {
        return new DatabaseAsyncChainLoader<Void>(m_Context, m_Fallback.deleteUserSignature(signatureName, user)) {
            @Override
            public Void doLoad() throws ChainLoaderException {
                throw NO_RESULT;
            }

            @Override
            public Void onFallbackDelivered(final Void result, Result.Type type) throws ChainLoaderException {
                // Once the fallback completes, the local row is removed by user alone;
                // signatureName plays no part here because the table keeps one row per user.
                SignatureModel.delete(user, user.getDBSession());
                return super.onFallbackDelivered(result, type);
            }
        };
    }

    @Override
    public Loader<Result<Bitmap>> getUserSignatureImage(final String signatureId, final SignatureType signatureType, User user) {
        // Images are not cached: doLoad defers, and the fallback's bitmap is passed through
        // unchanged.
        return new DatabaseAsyncChainLoader<Bitmap>(m_Context, m_Fallback.getUserSignatureImage(signatureId, signatureType, user)) {
            @Override
            public Bitmap doLoad() throws ChainLoaderException {
                throw NO_RESULT;
            }

            @Override
            public Bitmap onFallbackDelivered(final Bitmap result, Result.Type type) throws ChainLoaderException {
                return super.onFallbackDelivered(result, type);
            }
        };
    }

    @Override
    public Loader<Result<Signature>> setUserSignatureImage(final String signatureId, final Bitmap signatureBitmap, final SignatureType signatureType, User user) {
        // The fallback's updated Signature is passed through, and the cached row is not rewritten
        // here.
        return new DatabaseAsyncChainLoader<Signature>(m_Context, m_Fallback.setUserSignatureImage(signatureId, signatureBitmap, signatureType, user)) {
            @Override
            public Signature doLoad() throws ChainLoaderException {
                throw NO_RESULT;
            }

            @Override
            public Signature onFallbackDelivered(final Signature result, Result.Type type) throws ChainLoaderException {
                return super.onFallbackDelivered(result, type);
            }
        };
    }

    /**
     * Hands back the fallback's loader itself, with no chain loader around it.
     */
    @Override
    public Loader<Result<Signature>> setRecipientSignatureImage(User user, String envelopeId, String recipientId, SignatureType signatureType, Bitmap signatureImageBitmap) {
        // We are not going to cache the signature at the recipient level.
        return m_Fallback.setRecipientSignatureImage(user, envelopeId, recipientId, signatureType, signatureImageBitmap);
    }

    @Override
    public Loader<Result<Signature>> createUserSignature(User user, Signature signature) {
        // Returns the fallback's loader directly, so the new signature is not written to the local
        // table here.
        return m_Fallback.createUserSignature(user, signature);
    }
}
