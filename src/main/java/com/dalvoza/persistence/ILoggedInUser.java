/*
 * Stores and returns the currently logged-in User object.
 */
package com.dalvoza.persistence;

import com.dalvoza.bizobj.User;

public interface ILoggedInUser {
	
	public void setLoggedInUser(User user);
	public User getLoggedInUser();

}
