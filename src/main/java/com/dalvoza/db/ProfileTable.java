/*
 * Wraps each profile call of a ProfileManager fallback in a DatabaseAsyncChainLoader that first
 * runs a local step against the user's DB session and passes the fallback's delivered data to
 * onFallbackDelivered. The profile and profile image reads check m_AllowReadCached and look up the
 * row keyed by the user's ID. The writes and the delete never read locally; they only copy the
 * fallback's outcome into the DB. Each fallback loader is built as soon as the method is called
 * and handed to the chain loader's constructor.
 */
package com.dalvoza.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.Loader;
import android.util.Log;

import com.dalvoza.bizobj.User;
import com.dalvoza.bizobj.UserProfile;
import com.dalvoza.dataaccess.ProfileManager;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Result;

/**
 * Loads from the local DB whenever possible and falls back to the rest API otherwise.
 * 
 */
public class ProfileTable extends BaseTable<ProfileManager> implements ProfileManager {

	public static final String TAG = "ProfileTable";

/**
 * allowReadCache gates only the local reads in getUserProfile and getProfileImage; the write paths
 * store data whatever its value.
 */
public ProfileTable(Context context, ProfileManager fallback, boolean allowReadCache) {
		super(context, fallback, allowReadCache);
	}
	
	@Override
	public Loader<Result<UserProfile>> getUserProfile(final User user) {
		return new DatabaseAsyncChainLoader<UserProfile>(m_Context, m_Fallback.getUserProfile(user)) {

			@Override
			public UserProfile doLoad() throws ChainLoaderException {
				// With cached reads turned off, the local step throws NO_RESULT before touching
				// the DB session, so the profile can only come from the fallback.
				if (!ProfileTable.this.m_AllowReadCached) {
					throw NO_RESULT;
				}
				DaoSession sesh = user.getDBSession();
				ProfileModelDao profileModelDao = sesh.getProfileModelDao();
				// The user ID is matched in its toString() form, and unique() yields null when no
				// row matches, which is handled just below.
				ProfileModel profile = profileModelDao.queryBuilder().
						where(ProfileModelDao.Properties.UserId.eq(user.getUserID().toString())).build().unique();
				
				if (profile == null) {
					throw NO_RESULT;
				}
				Log.d(TAG, "We got the profile from the db");
				return profile.getProfile();
			}
			
			@Override
			public UserProfile onFallbackDelivered(UserProfile data, Result.Type type) throws ChainLoaderException {
				Log.d(TAG, "Saving the profile from rest");
				// The fallback's profile is stored through ProfileModel.createAndInsert, and the
				// value returned is read back from the stored model rather than the raw data.
				return ProfileModel.createAndInsert(data, user, user.getDBSession()).getProfile();
			}
			
		};
	}

	@Override
	public Loader<Result<Void>> setUserProfile(final UserProfile userProfile, final User user) {
		return new DatabaseAsyncChainLoader<Void>(m_Context, m_Fallback.setUserProfile(userProfile, user)) {

			@Override
			public Void doLoad() throws ChainLoaderException {
				// A write has nothing to load locally, so doLoad always throws NO_RESULT and the
				// outcome rests on the fallback's setUserProfile loader.
				throw NO_RESULT;
			}

			@Override
			public Void onFallbackDelivered(Void data, Result.Type type) throws ChainLoaderException {
				// Stores the userProfile argument captured by the method, since the fallback only
				// delivers Void.
				ProfileModel.createAndInsert(userProfile, user, user.getDBSession());
				return null;
			}
		};
	}

	@Override
	public Loader<Result<Bitmap>> getProfileImage(final User user) {
		return new DatabaseAsyncChainLoader<Bitmap>(m_Context, m_Fallback.getProfileImage(user)) {

			@Override
			public Bitmap doLoad() throws ChainLoaderException {
				if (!ProfileTable.this.m_AllowReadCached) {
					throw NO_RESULT;
				}
				DaoSession sesh = user.getDBSession();
				ProfileImageModelDao profileImageModelDao = sesh.getProfileImageModelDao();
				ProfileImageModel profileImg = profileImageModelDao.queryBuilder().
						where(ProfileImageModelDao.Properties.UserId.eq(user.getUserID().toString())).build().unique();
				
				if (profileImg == null) {
					throw NO_RESULT;
				}
				Log.d(TAG, "We got the profile image from the db");
				return profileImg.getImage();
			}
			
			@Override
			public Bitmap onFallbackDelivered(Bitmap data, Result.Type type) throws ChainLoaderException {
				Log.d(TAG, "Saving the profile image from rest");
				return ProfileImageModel.createAndInsert(data, user, user.getDBSession()).getImage();
			}
			
		};
	}

	@Override
	public Loader<Result<Void>> setProfileImage(final Bitmap profileImage, final User user) {
		return new DatabaseAsyncChainLoader<Void>(m_Context, m_Fallback.setProfileImage(profileImage, user)) {

			@Override
			public Void doLoad() throws ChainLoaderException {
				throw NO_RESULT;
			}

			@Override
			public Void onFallbackDelivered(Void data, Result.Type type) throws ChainLoaderException {
				Log.d(TAG, "Saving the profile image");
				// As in setUserProfile, the captured profileImage is saved once the fallback
				// delivers.
				ProfileImageModel.createAndInsert(profileImage, user, user.getDBSession());
				return null;
			}
			
		};
	}

	@Override
	public Loader<Result<Void>> deleteProfileImage(final User user) {
		return new DatabaseAsyncChainLoader<Void>(m_Context, m_Fallback.deleteProfileImage(user)) {
			
			@Override
			public Void doLoad() throws ChainLoaderException {
				throw NO_RESULT;
			}

			@Override
			public Void onFallbackDelivered(Void data, Result.Type type) throws ChainLoaderException {
				// The local image row is removed only after the fallback's delete delivers; the
				// superclass handler then supplies the return value.
				ProfileImageModel.delete(user, user.getDBSession());
				return super.onFallbackDelivered(data, type);
			}
			
		};
	}

}
