/*
 * Stores and returns the list of known users.
 */
package com.dalvoza.persistence;

import com.dalvoza.bizobj.User;

import java.util.List;

public interface IUsers {
	
	//methods
	public void setUsers(List<User> users);
	public List<User> getUsers();

}
