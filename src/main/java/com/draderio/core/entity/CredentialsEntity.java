package com.draderio.core.entity;

import android.database.Cursor;

import com.draderio.core.dao.DBAdapter;

import org.apache.commons.lang.StringUtils;

import java.io.Serializable;

/**
 * The stored sign-in of the local user table. The user name carries the host suffix of the login
 * (e.g. "ann@x.com$localhost:8080").
 */
public class CredentialsEntity implements Serializable {

    private String username;
    private String password;
    private String loginType;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * True when no one is stored.
     */
    public boolean isEmpty() {
        return StringUtils.isEmpty(username);
    }

    public void load(Cursor cursor) {
        username = cursor.getString(cursor.getColumnIndex(DBAdapter.USERNAME));
        password = cursor.getString(cursor.getColumnIndex(DBAdapter.PASSWORD));
        loginType = cursor.getString(cursor.getColumnIndex(DBAdapter.LOGIN_TYPE));
    }
}
