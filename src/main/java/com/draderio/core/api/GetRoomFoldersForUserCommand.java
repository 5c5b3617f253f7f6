/*
 * Requests one room's folders by RoomId, with a RoomFoldersHandler as entity handler for the
 * FolderArrayList result.
 */
package com.draderio.core.api;

import com.draderio.core.entity.FolderArrayList;
import com.draderio.core.xml.handler.RoomFoldersHandler;

public class GetRoomFoldersForUserCommand extends CommonCommand<FolderArrayList> {

	public GetRoomFoldersForUserCommand( String aRoomId ) {
		requestArguments.put("RoomId", aRoomId);
		entityHandler = new RoomFoldersHandler();
	}
}
