/*
 * Exposes account settings, password and account-name operations as loaders that talk to a REST
 * service. Each public method only builds an AsyncChainLoader, and the HTTP call happens later in
 * doLoad, when that loader runs. The read maps each response model to a business object. The
 * writes override Call.getMessage to send a Gson-serialized model as the body, parse the reply
 * into the same model type, discard it and yield null.
 */
package com.dalvoza.restapi;

import android.content.Context;
import android.support.v4.content.Loader;

import com.dalvoza.bizobj.AccountSetting;
import com.dalvoza.bizobj.User;
import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.dataaccess.SettingsManager;
import com.dalvoza.forklift.AsyncChainLoader;
import com.dalvoza.restapi.models.AccountSettingsModel;
import com.dalvoza.restapi.models.SetAccountNameModel;
import com.dalvoza.restapi.models.SettingsModel;
import com.dalvoza.restapi.models.UpdatePasswordModel;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsSynchronizerImpl extends RESTBase implements SettingsManager 
{
	public SettingsSynchronizerImpl(Context ctx, URL baseURL, String integratorKey) 
	{
		super(ctx, baseURL, integratorKey);
	}
	
	@Override
	public Loader<com.dalvoza.forklift.Result<List<AccountSetting>>> getAccountSettings(final User user) 
	{
		return new AsyncChainLoader<List<AccountSetting>>(getContext(), null) 
		{
			@Override
			public List<AccountSetting> doLoad() throws DataProviderException 
			{
				// The account ID fills the %s in the path, and each SettingsModel in the response
				// becomes one AccountSetting, kept in response order.
				AccountSettingsModel asm = processJson(new Call(buildURL("accounts/%s/settings", user.getAccountID()), RequestType.GET, user), AccountSettingsModel.class);
				ArrayList<AccountSetting> accountSettings = new ArrayList<AccountSetting>();
				for (SettingsModel settings : asm.accountSettings)
				{
					accountSettings.add(settings.buildUserSetting());
				}
				return accountSettings;
			}
		};
	}

	@Override
	public Loader<com.dalvoza.forklift.Result<Void>> setAccountSettings(final User user, final AccountSetting setting)
	{
		return new AsyncChainLoader<Void>(getContext(), null) 
		{
			@Override
			public Void doLoad() throws DataProviderException 
			{
				// The body is the single setting wrapped in an AccountSettingsModel. The parsed
				// reply is not used, so success shows only as the absence of an exception.
				processJson(new Call(buildURL("accounts/%s/settings", user.getAccountID()), RequestType.PUT, user)
				{
					@Override
					public String getMessage() 
					{
						return getGson().toJson(new AccountSettingsModel(setting));
					}
				}, AccountSettingsModel.class);
				return null;
			}
		};
	}

	@Override
	public Loader<com.dalvoza.forklift.Result<Void>> setAccountPassword(final User user, final String oldPassword, final String newPassword, final HashMap<String, String> forgottenPasswordInfo)
	{
		return new AsyncChainLoader<Void>(getContext(), null) 
		{
			@Override
			public Void doLoad() throws DataProviderException 
			{
				// The path carries no account or user ID; the user goes only to Call, and the body
				// bundles the old and new passwords with the forgotten-password map.
				processJson(new Call(buildURL("login_information/password"), RequestType.PUT, user)
				{
					@Override
					public String getMessage() 
					{
						return getGson().toJson(new UpdatePasswordModel(user, oldPassword, newPassword, forgottenPasswordInfo));
					}
				}, UpdatePasswordModel.class);
				return null;
			}
		};
	}

	@Override
	public Loader<com.dalvoza.forklift.Result<Void>> setAccountName(final User user, final String name) 
	{
		return new AsyncChainLoader<Void>(getContext(), null) 
		{
			@Override
			public Void doLoad() throws DataProviderException 
			{
				// The profile path is addressed by both the account ID and the user ID.
				processJson(new Call(buildURL("accounts/%s/users/%s/profile", user.getAccountID(), user.getUserID()), RequestType.PUT, user)
				{
					@Override
					public String getMessage() 
					{
						return getGson().toJson(new SetAccountNameModel(user, name));
					}
				}, SetAccountNameModel.class);
				return null;
			}
		};
	}
}
