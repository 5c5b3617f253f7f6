/*
 * Requests documents for a room and another user, sending RoomId and OtherUserId, with a
 * DocumentHandler as entity handler for the DocumentArrayList result.
 */
package com.draderio.core.api;

import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.xml.handler.DocumentHandler;

public class GetSharingViewForOtherUserCommand extends CommonCommand<DocumentArrayList> {

	public GetSharingViewForOtherUserCommand(String aRoomId, String aOtherUserId) {
		requestArguments.put("RoomId", aRoomId);
		requestArguments.put("OtherUserId", aOtherUserId);
		entityHandler = new DocumentHandler();
	}
}
