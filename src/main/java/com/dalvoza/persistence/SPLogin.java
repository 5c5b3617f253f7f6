/*
 * Keeps the login flag, email address and account name as separate SharedPreferences entries. Each
 * setter writes one key and commits at once, leaving the other keys untouched. The getters return
 * false or an empty string when a key has never been written. The key names are public so other
 * code can read the same entries.
 */
package com.dalvoza.persistence;

import android.content.SharedPreferences;

public class SPLogin implements ILogin {
	
	// Constants
	public static final String LOGIN_KEYEMAILADDRESS = "EmailAddress";
	public static final String LOGIN_KEYHASLOGGEDIN = "HasLoggedIn";
	public static final String LOGIN_KEYACCTNAME = "AcctName";
	private final static String DEFAULT_EMAILADDRESS = "";
	private final static boolean DEFAULT_HASLOGGEDIN = false;
	private static final String DEFAULT_ACCTNAME = "";
	
	// Fields
	private SharedPreferences m_SharedPrefs;
	
	// ctor
	public SPLogin(SharedPreferences sp){
		m_SharedPrefs = sp;
		
	}
	
	// methods
	@Override
	public void setHasLoggedIn(boolean hasLoggedIna) {
		
		// commit new value
		final SharedPreferences.Editor sp = m_SharedPrefs.edit();
		sp.putBoolean(LOGIN_KEYHASLOGGEDIN, hasLoggedIna);
		// commit() writes synchronously and returns whether it succeeded; that result is ignored
		// here.
		sp.commit();
	}

	@Override
	public boolean getHasLoggedIn() {
		return m_SharedPrefs.getBoolean(LOGIN_KEYHASLOGGEDIN, DEFAULT_HASLOGGEDIN);
	}

	@Override
	public void setEmailAddress(String emailAddress) {
		
		// commit new value
		final SharedPreferences.Editor sp = m_SharedPrefs.edit();
		sp.putString(LOGIN_KEYEMAILADDRESS, emailAddress);
		sp.commit();
		
		
	}

	@Override
	public String getEmailAddress() {
		
		// An unset address reads as "", so callers cannot tell it apart from an empty saved
		// address.
		return m_SharedPrefs.getString(LOGIN_KEYEMAILADDRESS, DEFAULT_EMAILADDRESS);
		
	}

	@Override
	public void setAcctName(String acctName) {
		
		// commit new value
		final SharedPreferences.Editor sp = m_SharedPrefs.edit();
		sp.putString(LOGIN_KEYACCTNAME, acctName);
		sp.commit();
	}

	@Override
	public String getAcctName() {
		
		return m_SharedPrefs.getString(LOGIN_KEYACCTNAME, DEFAULT_ACCTNAME);
	}

}
