/*
 * Sends RoomId, DocumentId and the side string as given, with a UserHandler as entity handler for
 * the returned UserArrayList.
 */
package com.draderio.core.api;

import com.draderio.core.entity.UserArrayList;
import com.draderio.core.xml.handler.UserHandler;

public class GrantDocumentAccessToAllUsersCommand extends CommonCommand<UserArrayList> {

	public GrantDocumentAccessToAllUsersCommand(String aRoomId, String aDocumentId, String aSide) {
		requestArguments.put("RoomId", aRoomId);
		requestArguments.put("DocumentId", aDocumentId);
		requestArguments.put("Side", aSide);
		entityHandler = new UserHandler();
	}
}
