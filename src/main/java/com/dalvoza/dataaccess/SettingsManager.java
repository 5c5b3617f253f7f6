/*
 * Declares account-settings operations (read all settings, change the password, the name or one
 * setting) as Loaders of Results, plus abstract loader callbacks that call them. Each callback
 * stores its arguments and gets a SettingsManager from DataAccessFactory in its constructor. In
 * onCreateLoader it passes those values with the inherited m_User to the matching method. The
 * settingsManager() lookup takes no allowReadCached flag.
 */
package com.dalvoza.dataaccess;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.AccountSetting;
import com.dalvoza.bizobj.User;
import com.dalvoza.forklift.Result;

import java.util.HashMap;
import java.util.List;

/**
 * Interface defining the data access contract for reading/writing the settings of an account.
 */
public interface SettingsManager
{
	public Loader<Result<List<AccountSetting>>> getAccountSettings(User user);
	/**
	 * forgottenPasswordInfo maps a security question to its answer, as built by the ChangePassword
	 * callback.
	 */
	public Loader<Result<Void>> setAccountPassword(User user, String currpass, String newPassword, HashMap<String, String> forgottenPasswordInfo);
	public Loader<Result<Void>> setAccountName(User user, String name);
	public Loader<Result<Void>> setAccountSettings(User user, AccountSetting setting);
	
	
	public abstract class GetAccountSettings extends DataAccessFactory.DAFLoaderCallback<List<AccountSetting>>
	{
		private SettingsManager mSync;
		
		public GetAccountSettings(User u)
		{
			super(u);
			
			mSync = DataAccessFactory.getFactory().settingsManager();
		}
		
		@Override
		public Loader<Result<List<AccountSetting>>> onCreateLoader(int id, Bundle args)
		{
			return mSync.getAccountSettings(m_User);
		}
	}
	
	public abstract class PutAccountSettings extends DataAccessFactory.DAFLoaderCallback<Void>
	{
		private SettingsManager m_Sync;
		/**
		 * Package-private, unlike the other fields; it is sent unchanged as the single setting to
		 * write.
		 */
		AccountSetting setting;

		public PutAccountSettings(User user, AccountSetting setting)
		{
			super(user);
			this.setting = setting;

			this.m_Sync = DataAccessFactory.getFactory().settingsManager();
		}

		@Override
		public Loader<Result<Void>> onCreateLoader(int id, Bundle args)
		{
			return m_Sync.setAccountSettings(m_User, setting);
		}
	}
	
	public abstract class ChangePassword extends DataAccessFactory.DAFLoaderCallback<Void>
	{
		private SettingsManager mSync;
		private String mOldPassword, mNewPassword;
		private HashMap<String, String> forgottenPasswordInfo;
		
		public ChangePassword(User u, String oldPassword, String newPassword, String forgottenPasswordQuestion, String forgottenPasswordAnswer)
		{
			super(u);
			
			mSync = DataAccessFactory.getFactory().settingsManager();
			mOldPassword = oldPassword;
			mNewPassword = newPassword;
			
			// Builds a one-entry map from question to answer; for example question "First pet?"
			// and answer "Rex" give {First pet?=Rex}. A null question becomes a null key, which
			// HashMap accepts.
			forgottenPasswordInfo = new HashMap<String, String>();
			forgottenPasswordInfo.put(forgottenPasswordQuestion, forgottenPasswordAnswer);
		}
		
		public ChangePassword(User u, String oldPassword, String newPassword, HashMap<String, String> forgottenPasswordInfo)
        {
            super(u);
            
            mSync = DataAccessFactory.getFactory().settingsManager();
            mOldPassword = oldPassword;
            mNewPassword = newPassword;
            // Stores the caller's map reference rather than a copy, so changes the caller makes
            // before onCreateLoader runs reach the request.
            this.forgottenPasswordInfo = forgottenPasswordInfo;
        }
		
		@Override
		public Loader<Result<Void>> onCreateLoader(int id, Bundle args)
		{
			// Both constructors end up here; the old password, the new one and the question map
			// are passed through without any checks in this class.
			return mSync.setAccountPassword(m_User, mOldPassword, mNewPassword, forgottenPasswordInfo);
		}
	}
	
	public abstract class ChangeName extends DataAccessFactory.DAFLoaderCallback<Void>
	{
		private SettingsManager mSync;
		private String mName;
		
		public ChangeName(User u, String disp)
		{
			super(u);
			
			mName = disp;
			mSync = DataAccessFactory.getFactory().settingsManager();
		}
		
		@Override
		public Loader<Result<Void>> onCreateLoader(int id, Bundle args)
		{
			return mSync.setAccountName(m_User, mName);
		}
	}
}
