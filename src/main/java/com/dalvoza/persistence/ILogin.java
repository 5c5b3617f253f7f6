/*
 * Persists login state: a logged-in flag, email address and account name.
 */
package com.dalvoza.persistence;

public interface ILogin {
	
	
	public void setHasLoggedIn(boolean hasLoggedIn);
	public boolean getHasLoggedIn();
	public void setEmailAddress(String emailAddress);
	public String getEmailAddress();
	public void setAcctName(String acctName);
	public String getAcctName();
	
}
