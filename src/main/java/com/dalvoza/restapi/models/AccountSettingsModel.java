/*
 * Wraps one account setting in a one-element accountSettings array, the list shape this model
 * serializes.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.AccountSetting;

// Supports compact serialization of the object graph
public class AccountSettingsModel
{
	public SettingsModel[] accountSettings;

	public AccountSettingsModel(AccountSetting setting)
	{
		SettingsModel sm = new SettingsModel(setting);
		accountSettings = new SettingsModel[1];
		accountSettings[0] = sm;
	}
}
