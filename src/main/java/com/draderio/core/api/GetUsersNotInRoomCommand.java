/*
 * Requests the users not in one room by RoomId, with a UserHandler as entity handler.
 */
package com.draderio.core.api;

import com.draderio.core.entity.UserArrayList;
import com.draderio.core.xml.handler.UserHandler;

public class GetUsersNotInRoomCommand extends CommonCommand<UserArrayList> {

	public GetUsersNotInRoomCommand(String aRoomId) {
		requestArguments.put("RoomId", aRoomId);
		entityHandler = new UserHandler();
	}
}
