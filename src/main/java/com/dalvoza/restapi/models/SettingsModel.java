/*
 * Maps one account setting, a name and value pair, to and from AccountSetting; neither conversion
 * fills errorDetails.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.AccountSetting;

public class SettingsModel {

    public ErrorDetailsModel errorDetails;
    public String name;
    public String value;

    public SettingsModel(AccountSetting as)
    {
        name = as.getName();
        value = as.getValue();
    }

    public AccountSetting buildUserSetting()
    {
        AccountSetting s = new AccountSetting();
        s.setName(name);
        s.setValue(value);
        return s;
    }
}
