package com.dalvoza.dataaccess;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.User;
import com.dalvoza.bizobj.UserProfile;
import com.dalvoza.forklift.Result;

/**
 * Interface defining the data access contract for reading/writing the user profile and profile image of an account.
 */
public interface ProfileManager
{
	/**
	 * Loader for retrieving the account's user profile.
	 * 
	 * @return The account's user profile
	 */
	public Loader<Result<UserProfile>> getUserProfile(User user);
	
	/**
	 * Loader for setting the account's user profile.
	 * 
	 * @param profile The profile to set
	 */
	public Loader<Result<Void>> setUserProfile(UserProfile profile, User user);
	
	/**
	 * Loader for retrieving the account's profile image.
	 * 
	 * @param user The current user
	 * @return The account's user profile image
	 */
	public Loader<Result<Bitmap>> getProfileImage(User user);
	
	/**
	 * Loader for setting the account's profile image.
	 * 
	 * @param image The new image
	 */
	public Loader<Result<Void>> setProfileImage(Bitmap image, User user);
	
	/**
	 * Loader for deleting the account's profile image.
	 */
	public Loader<Result<Void>> deleteProfileImage(User user);
	
	
	
	/**
	 * This class ignores the inherited m_Sync and asks the factory again on each onCreateLoader,
	 * using the allowReadCached value saved here.
	 */
	abstract class GetUserProfile extends PSLoaderCallback<UserProfile>
	{
		private boolean allowReadCached;
		private User mUser;
		
		public GetUserProfile(User u, boolean allowReadCached) 
		{
			super(u, allowReadCached);
			this.allowReadCached= allowReadCached;
			// The user is kept in a separate field as well as being passed to super.
			// onCreateLoader reads this copy.
			mUser = u;
		}

		@Override
		public Loader<Result<UserProfile>> onCreateLoader(int id, Bundle args)
		{
			Loader<Result<UserProfile>> loader = null;
			try
			{
				loader = DataAccessFactory.getFactory().profileManager(allowReadCached).getUserProfile(mUser);
			}
			catch (Exception e) {}
			
			return loader;
		}
	}
	
	abstract class GetUserProfileImage extends PSLoaderCallback<Bitmap>
	{
		private User mUser;
		
		public GetUserProfileImage(User u, boolean allowReadCached) 
		{
			super(u, allowReadCached);
			mUser = u;
		}

		@Override
		public Loader<Result<Bitmap>> onCreateLoader(int id, Bundle args)
		{
			// The manager used here was fixed by PSLoaderCallback, based on the flag given at
			// construction.
			return m_Sync.getProfileImage(mUser);
		}
	}
	
	abstract class SetUserProfile extends PSLoaderCallback<Void>
	{
		private UserProfile profile;
		private User mUser;
		
		public SetUserProfile(User u, UserProfile p, boolean allowReadCached) 
		{
			super(u, allowReadCached);
			// Only the reference is stored. Edits to the profile made before onCreateLoader runs
			// are what setUserProfile receives.
			this.profile = p;
			mUser = u;
		}

		@Override
		public Loader<Result<Void>> onCreateLoader(int id, Bundle args)
		{
			return m_Sync.setUserProfile(profile, mUser);
		}
	}
	
	abstract class DeleteUserProfileImage extends PSLoaderCallback<Void>
	{
		private User mUser;
		
		public DeleteUserProfileImage(User u, boolean allowReadCached) 
		{
			super(u, allowReadCached);
			mUser = u;
		}

		@Override
		public Loader<Result<Void>> onCreateLoader(int id, Bundle args)
		{
			return m_Sync.deleteProfileImage(mUser);
		}
	}
	
	abstract class SetUserProfileImage extends PSLoaderCallback<Void>
	{
		private User mUser;
		
		private Bitmap profileImage;
		
		public SetUserProfileImage(Bitmap image, User u, boolean allowReadCached) 
		{
			super(u, allowReadCached);
			// The bitmap reference is held until the loader is created. Recycling it before then
			// would hand setProfileImage a recycled image.
			profileImage = image;
			mUser = u;
		}

		@Override
		public Loader<Result<Void>> onCreateLoader(int id, Bundle args)
		{
			return m_Sync.setProfileImage(profileImage, mUser);
		}
	}
	
	/**
	 * This is the base for the profile callbacks. It picks the cached or non-cached manager once,
	 * and the field is final, so the choice never changes for the life of the callback.
	 */
	abstract class PSLoaderCallback<D> extends DataAccessFactory.DAFLoaderCallback<D>
	{
		protected final ProfileManager m_Sync;

		public PSLoaderCallback(User u, boolean allowReadCached)
		{
			super(u);

			m_Sync = DataAccessFactory.getFactory().profileManager(allowReadCached);
		}
	}
}
