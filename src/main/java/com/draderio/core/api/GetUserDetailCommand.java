/*
 * Requests one user's details, sending the user id as OtherUserId, with a UserHandler as entity
 * handler.
 */
package com.draderio.core.api;

import com.draderio.core.entity.UserArrayList;
import com.draderio.core.xml.handler.UserHandler;

public class GetUserDetailCommand extends CommonCommand<UserArrayList> {

	public GetUserDetailCommand(String aUserId) {
		requestArguments.put("OtherUserId", aUserId);
		entityHandler = new UserHandler();
	}
}
