/*
 * Requests the users of one room by RoomId, with a UserHandler as entity handler.
 */
package com.draderio.core.api;

import com.draderio.core.entity.UserArrayList;
import com.draderio.core.xml.handler.UserHandler;

public class GetUsersInRoomCommand extends CommonCommand<UserArrayList> {

	public GetUsersInRoomCommand(String aRoomId) {
		requestArguments.put("RoomId", aRoomId);
		entityHandler = new UserHandler();
	}
}
