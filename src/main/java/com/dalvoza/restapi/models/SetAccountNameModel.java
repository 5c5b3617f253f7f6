/*
 * Wraps a new account name in a UserDetails payload; of the constructor's arguments, only
 * accountName reaches the payload.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.User;
import com.dalvoza.bizobj.UserDetails;

/**
* Serializable representation of an user name.
*/
public class SetAccountNameModel {

    public UserDetails userDetails;

    public SetAccountNameModel()
    {}

    public SetAccountNameModel(User user, String accountName) {
        this.userDetails = new UserDetails(accountName);
    }
}
