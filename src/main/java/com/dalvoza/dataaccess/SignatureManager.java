/*
 * Declares operations on a user's stored signatures and on recipient signature images, mostly as
 * Loaders of Results, with abstract loader callbacks that invoke them. SSLoaderCallback fetches a
 * SignatureManager from DataAccessFactory at construction. Each subclass stores its arguments and
 * forwards them in onCreateLoader. getRecipientSignature is the one method that returns its value
 * directly and can throw ChainLoaderException. The create, set-image, delete and recipient-image
 * callbacks all request the manager with allowReadCached false.
 */
package com.dalvoza.dataaccess;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.Signature;
import com.dalvoza.bizobj.User;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Result;
import com.dalvoza.ink.SignatureType;

import java.util.List;

public interface SignatureManager
{
	/**
	 * Single-signature read; getUserSignatures returns the list form.
	 */
	public Loader<Result<Signature>> getUserSignature(User user);
	Loader<Result<Signature>> createUserSignature(User user, Signature sigDef);
	Loader<Result<Void>> deleteUserSignature(String sigName, User user);
	Loader<Result<Signature>> setUserSignatureImage(String sigId, Bitmap sigImage, SignatureType sigType, User user);
	public Loader<Result<List<Signature>>> getUserSignatures(User user);
	Signature getRecipientSignature(String envelopeId, String recipientId, User user) throws ChainLoaderException;
	Loader<Result<Bitmap>> getUserSignatureImage(String sigId, SignatureType sigType, User user);
	Loader<Result<Signature>> setRecipientSignatureImage(User user, String envelopeId, String recipientId,
                                                         SignatureType signatureType, Bitmap signatureImage);
	
	abstract class SSLoaderCallback<D> extends DataAccessFactory.DAFLoaderCallback<D>
	{
		/**
		 * Final and set once per callback, so one callback always talks to the same manager
		 * instance.
		 */
		protected final SignatureManager m_Sync;
		
		
		public SSLoaderCallback(User u, boolean allowReadCached)
		{
			super(u);
			
			m_Sync = DataAccessFactory.getFactory().signatureManager(allowReadCached);
		}
	}
	
	abstract class GetUserSignature extends SSLoaderCallback<Signature>
	{
		public GetUserSignature(User u, boolean allowReadCache)
		{
			super(u, allowReadCache);
		}

		@Override
		public Loader<Result<Signature>> onCreateLoader(int id, Bundle args)
		{
			return m_Sync.getUserSignature(m_User);
		}
	}
	
	abstract class CreateUserSignature extends SSLoaderCallback<Signature>
	{
	    /**
	     * Keeps its own user reference; onCreateLoader passes this field rather than the inherited
	     * m_User.
	     */
	    private User user;
	    private Signature signature;
	    
		public CreateUserSignature(User u, Signature sigDef)
		{
			super(u, false);
			this.user = u;
			this.signature = sigDef;
		}

		@Override
		public Loader<Result<Signature>> onCreateLoader(int id, Bundle args)
		{
			return m_Sync.createUserSignature(user, signature);
		}
	}
	
	abstract class SetUserSignatureImage extends SSLoaderCallback<Signature>
    {
        private String signatureId;
        private Bitmap signatureImage;
        private SignatureType type;
        
        public SetUserSignatureImage(String sigId, Bitmap sigImage, SignatureType sigType, User user, boolean allowReadCache)
        {
            super(user, false);
            this.signatureId = sigId;
            this.signatureImage = sigImage;
            this.type = sigType;
        }

        @Override
        public Loader<Result<Signature>> onCreateLoader(int id, Bundle args)
        {
            return m_Sync.setUserSignatureImage(signatureId, signatureImage, type, m_User);
        }
    }
	
	abstract class DeleteSignature extends SSLoaderCallback<Void>
	{
	    /**
	     * Holds a signature name, since deleteUserSignature takes a name while the image methods
	     * take sigId.
	     */
	    String signatureName;
	    
		public DeleteSignature(String sigName, User u, boolean allowReadCache)
		{
			super(u, false);
			signatureName = sigName;
		}

		@Override
		public Loader<Result<Void>> onCreateLoader(int id, Bundle args)
		{
			return m_Sync.deleteUserSignature(signatureName, m_User);
		}
		
	}

    /**
     * Writes an image for one recipient of an envelope rather than for the user's own signature;
     * envelope and recipient ids are plain strings here, unlike the UUIDs used by
     * RecipientManager.
     */
    abstract class SetRecipientSignatureImage extends SSLoaderCallback<Signature>
    {
        private String mEnvelopeId;
        private String mRecipientId;
        private SignatureType mSignatureType;
        private Bitmap mSignatureImage;

        public SetRecipientSignatureImage(User u, String pEnvelopeId, String pRecipientId, SignatureType signatureType, Bitmap signatureImage)
        {
            super(u, false);
            mEnvelopeId = pEnvelopeId;
            mRecipientId = pRecipientId;
            mSignatureType = signatureType;
            mSignatureImage = signatureImage;
        }

        @Override
        public Loader<Result<Signature>> onCreateLoader(int i, Bundle bundle)
        {
            return m_Sync.setRecipientSignatureImage(m_User, mEnvelopeId, mRecipientId, mSignatureType, mSignatureImage);
        }
    }
}
