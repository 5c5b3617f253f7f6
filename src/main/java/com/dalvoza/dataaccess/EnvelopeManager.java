package com.dalvoza.dataaccess;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.Recipient;
import com.dalvoza.bizobj.User;
import com.dalvoza.forklift.Result;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * An interface for various methods to obtain envelopes from.
 */
public interface EnvelopeManager{

    /**
     * The progress listener is passed through so that callers can follow creation.
     */
    public Loader<Result<Envelope>> createEnvelope(Envelope e, User u, ProgressListener progress);

    public Loader<Result<Void>> deleteEnvelope(Envelope e, User u);

    public Loader<Result<Void>> deleteEnvelopes(List<Envelope> envs, User u);

    public Loader<Result<URL>> getRecipientURL(User u, UUID envId, Recipient rec, String urlHook);

    public Loader<Result<URL>> getRecipientURL(User u, UUID envId, String urlHook);

    public Loader<Result<Envelope>> loadEnvelope(UUID envelopeID, User u);

    public Loader<Result<Envelope>> loadEnvelope(UUID envelopeID, User u, boolean allowReadCached);

    public Loader<Result<Void>> voidAndDeleteEnvelope(Envelope e, User u);

    public Loader<Result<Void>> voidAndDeleteEnvelopes(List<Envelope> envs, User u);
    
    /**
     * Voids an envelope.
     * 
     * @param env The envelope to void.
     * @return The async call to complete, which will fail if the envelope could not be voided.
     */
    public Loader<Result<Void>> voidEnvelope(Envelope env, User u);

    /**
     * A generator for a loader that will create the given envelope, or error.
     * 
     * This object is both reusable and multiplexible.
     */
    abstract static class CreateEnvelope extends ESLoaderCallback<Envelope>{
        private Envelope m_Envelope;
        private ProgressListener m_ProgListener;

        /**
         * @param env The envelope to create.
         * @param u The user to create the envelope for.
         * @param prog The listener for progress updates.
         */
        public CreateEnvelope(Envelope env, User u, ProgressListener prog){
            // Passing false means creation never uses a cached manager.
            super(u, false);
            m_Envelope = env;
            m_ProgListener = prog;
        }

        @Override
        public Loader<Result<Envelope>> onCreateLoader(int id, Bundle args){
            return m_Sync.createEnvelope(m_Envelope, m_User, m_ProgListener);
        }
    }

    /**
     * A generator for a loader that will delete envelopes, or error.
     * 
     * This object is best used as a one time request, and not to be reused in another context.
     */
    abstract static class DeleteEnvelopes extends ESLoaderCallback<Void>{
        private List<Envelope> m_Envelopes;

        /**
         * Create an instance that will delete a single envelope.
         */
        public DeleteEnvelopes(Envelope env, User u){
            super(u, false);
            // singletonList is fixed-size and immutable, so the single-envelope case still goes
            // through the list-based delete.
            m_Envelopes = Collections.singletonList(env);
        }

        /**
         * Create an instance that will delete the given envelopes.
         */
        public DeleteEnvelopes(List<Envelope> envs, User u){
            super(u, false);
            // This stores the caller's list without copying it, so later changes are visible when
            // the loader is created.
            m_Envelopes = envs;
        }

        @Override
        public Loader<Result<Void>> onCreateLoader(int id, Bundle args){
            // Both constructors end here, so a single delete is just a one-element list.
            return m_Sync.deleteEnvelopes(m_Envelopes, m_User);
        }
    }

    /**
     * A generator for a loader that will fetch a recipient URL associated with the designated user,
     * within the given envelope, with the optionally given recipient, using the supplied callback
     * hook.
     * 
     * This object is both reusable and multiplexible.
     */
    abstract static class GetRecipientURL extends ESLoaderCallback<URL>{
        private UUID mEnvelopeId;
        private Recipient mRecipient;
        private String mUrlHook;

        /**
         * Create a loader that will return the URL for a recipient.
         * 
         * @param u The user whose recipient URL to get.
         * @param envId The envelope from which to get the URL.
         * @param recipient The recipient to get the URL for.
         * @param urlHook The scheme to return to after signing.
         */
        public GetRecipientURL(User u, UUID envId, Recipient recipient, String urlHook){
            super(u, false);
            mEnvelopeId = envId;
            mRecipient = recipient;
            mUrlHook = urlHook;
        }

        /**
         * Create an instance that will retrieve a recipient URL without a specific recipient.
         * 
         * @param u The user whose recipient URL to get.
         * @param envId The envelope from which to get the URL.
         * @param urlHook The scheme to use to direct the user back into the application.
         */
        public GetRecipientURL(User u, UUID envId, String urlHook){
            super(u, false);
            mEnvelopeId = envId;
            // mRecipient stays null here, and onCreateLoader uses that to select the
            // recipient-less overload.
            mUrlHook = urlHook;
        }

        @Override
        public Loader<Result<URL>> onCreateLoader(int id, Bundle args){
            // A null recipient, whether passed in or left unset, selects the three-argument call.
            return mRecipient != null
                ? m_Sync.getRecipientURL(m_User, mEnvelopeId, mRecipient, mUrlHook)
                : m_Sync.getRecipientURL(m_User, mEnvelopeId, mUrlHook);
        }
    }

    /**
     * A generator for a loader that will fetch the specified envelope data.
     * 
     * This object is both reusable and multiplexible.
     */
    abstract static class LoadEnvelope extends ESLoaderCallback<Envelope>{
        private Envelope m_Envelope;

        /**
         * @param env The envelope to load.
         * @param u The user to use for loading.
         * @param allowReadCached Whether cached data may be returned.
         */
        public LoadEnvelope(Envelope env, User u, boolean allowReadCached){
            // allowReadCached only chooses which manager is used. The two-argument loadEnvelope
            // below is called either way.
            super(u, allowReadCached);
            m_Envelope = env;
        }

        @Override
        public Loader<Result<Envelope>> onCreateLoader(int id, Bundle args){
            // m_Envelope must be non-null, because only its ID is read, at loader creation.
            return m_Sync.loadEnvelope(m_Envelope.getID(), m_User);
        }
    }

    /**
     * Voids a requested envelope.
     */
    abstract static class VoidEnvelope extends ESLoaderCallback<Void>{
        /**
         * The envelope to void.
         */
        private Envelope mEnvelope;

        public VoidEnvelope(User u, Envelope envl){
            // Voiding always uses the manager for live data.
            super(u, false);
            mEnvelope = envl;
        }

        @Override
        public Loader<Result<Void>> onCreateLoader(int id, Bundle args){
            return m_Sync.voidEnvelope(mEnvelope, m_User);
        }
    }
    /**
     * A generator for a loader that will void and delete envelopes, or error.
     * 
     * This object is best used as a one time request, and not to be reused in another context.
     */
    abstract static class VoidAndDeleteEnvelopes extends ESLoaderCallback<Void>{
        private List<Envelope> m_Envelopes;

        /**
         * Create an instance that will void and delete a single envelope.
         */
        public VoidAndDeleteEnvelopes(Envelope env, User u){
            super(u, false);
            // The single envelope is wrapped in an immutable one-element list, so both
            // constructors share one path.
            m_Envelopes = Collections.singletonList(env);
        }

        /**
         * Create an instance that will void and delete the given envelopes.
         */
        public VoidAndDeleteEnvelopes(List<Envelope> envs, User u){
            super(u, false);
            m_Envelopes = envs;
        }

        @Override
        public Loader<Result<Void>> onCreateLoader(int id, Bundle args){
            // A single void-and-delete is just a one-element call to the list operation.
            return m_Sync.voidAndDeleteEnvelopes(m_Envelopes, m_User);
        }
    }
}
