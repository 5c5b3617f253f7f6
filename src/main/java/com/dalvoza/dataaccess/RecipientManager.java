/*
 * Declares the recipient operations on one envelope, each returned as a Loader of a Result, plus
 * abstract loader callbacks that connect the Android loader framework to them. Each callback
 * captures its arguments in its constructor, where the shared base also fetches a RecipientManager
 * from DataAccessFactory; onCreateLoader then forwards the stored values with the inherited m_User
 * to the matching manager method. The read callback lets the caller choose allowReadCached, while
 * the add, delete, replace and remind callbacks pass false.
 */
package com.dalvoza.dataaccess;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.Recipient;
import com.dalvoza.bizobj.User;
import com.dalvoza.forklift.AsyncChainLoader;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public interface RecipientManager 
{
	public abstract Loader<Result<List<Recipient>>> loadRecipients(UUID envelopeId, User user);
	
	public abstract Loader<Result<List<Recipient>>> loadRecipients(UUID envelopeId, User user, boolean includeTabs);
	
	/**
	 * Unlike the other methods this returns an AsyncChainLoader and may throw ChainLoaderException
	 * when called, so callers must handle the exception before any loading starts.
	 */
	public abstract AsyncChainLoader<String[]> recipientNames(User user, String accountId) throws ChainLoaderException;
	
	public abstract Loader<Result<Void>> replaceRecipient(UUID envelopeId, Recipient oldRecipient, Recipient newRecipient, User user);
	
	public abstract Loader<Result<Void>> deleteRecipient(UUID envelopeId, Recipient recipient, User user);
	
	public abstract Loader<Result<Void>> addRecipient(UUID envelopeId, Recipient recipient, User user);
	
	/**
	 * The argument order differs here: user comes first, unlike the envelope-first order of the
	 * other recipient methods.
	 */
	public abstract Loader<Result<Void>> remindRecipients(User user, UUID uuid, List<Recipient> recipients);

    /**
     * Shared base for the recipient callbacks, holding the envelope id and the manager that each
     * subclass's onCreateLoader calls.
     */
    static abstract class RecipientLoaderCallback<D> extends DataAccessFactory.DAFLoaderCallback<D>
    {
    	protected RecipientManager mRecipientManager;
    	protected UUID mEnvelopeId;
    	
        public RecipientLoaderCallback(User u, UUID envelopeId, boolean allowReadCached)
        {
            super(u);
            
            mEnvelopeId = envelopeId;
            // The manager is looked up once, at construction, so the factory must be available
            // before any callback is built; in this code allowReadCached only affects which
            // manager the factory returns.
            mRecipientManager = DataAccessFactory.getFactory().recipientManager(allowReadCached);
        }
    }
    
    static abstract class GetRecipients extends RecipientLoaderCallback<List<Recipient>>
    {
    	private boolean mIncludeTabs; 

    	public GetRecipients(User u, UUID envelopeId, boolean includeTabs, boolean allowReadCached)
    	{
    		super(u, envelopeId, allowReadCached);
    		
    		// Kept for onCreateLoader, which always calls the three-argument loadRecipients
    		// overload with it.
    		mIncludeTabs = includeTabs;
    	}
    	
    	@Override
    	public Loader<Result<List<Recipient>>> onCreateLoader(int id, Bundle args)
    	{
    		return mRecipientManager.loadRecipients(mEnvelopeId, m_User, mIncludeTabs);
    	}
    }
    
    static abstract class AddRecipient extends RecipientLoaderCallback<Void>
    {
    	private Recipient mRecipient; 

    	public AddRecipient(User u, UUID envelopeId, Recipient r)
    	{
    		// Passes false for allowReadCached when obtaining the manager for this write.
    		super(u, envelopeId, false);
    		
    		mRecipient = r;
    	}
    	
		@Override
		public Loader<Result<Void>> onCreateLoader(int id, Bundle args)
		{
			return mRecipientManager.addRecipient(mEnvelopeId, mRecipient, m_User);
		}
    }
    
    static abstract class DeleteRecipient extends RecipientLoaderCallback<Void>
    {
    	private Recipient mRecipient; 

    	public DeleteRecipient(User u, UUID envelopeId, Recipient r)
    	{
    		super(u, envelopeId, false);
    		
    		mRecipient = r;
    	}
    	
		@Override
		public Loader<Result<Void>> onCreateLoader(int id, Bundle args)
		{
			return mRecipientManager.deleteRecipient(mEnvelopeId, mRecipient, m_User);
		}
    }

    static abstract class ReplaceRecipient extends RecipientLoaderCallback<Void> {
    	private Recipient mOldRecipient;
		private Recipient mNewRecipient;

		public ReplaceRecipient(User u, UUID pEnvelopeId, Recipient pOldRecipient, Recipient pNewRecipient) {
            super(u, pEnvelopeId, false);
            mOldRecipient = pOldRecipient;
            mNewRecipient = pNewRecipient;
    	}

		@Override
		public Loader<Result<Void>> onCreateLoader(int i, Bundle bundle) {
			return mRecipientManager.replaceRecipient(mEnvelopeId, mOldRecipient, mNewRecipient, m_User);
		}
    }
    
    static abstract class RemindRecipients extends RecipientLoaderCallback<Void> {
        private List<Recipient> mRecipients;
        
        public RemindRecipients(User u, UUID pEnvelopeId, Collection<? extends Recipient> pRecipients) {
            super(u, pEnvelopeId, false);
            // Copies the caller's collection into a new list, so later changes to pRecipients do
            // not alter the request; a null collection throws NullPointerException here.
            mRecipients = new ArrayList<Recipient>(pRecipients);
        }
        
        @Override
        public Loader<Result<Void>> onCreateLoader(int id, Bundle args)
        {
            return mRecipientManager.remindRecipients(m_User, mEnvelopeId, mRecipients);
        }
    }
}
