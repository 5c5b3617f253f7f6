/*
 * Creates a folder in a room, sending RoomId and the given name as FolderName.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class InsertRoomFolderCommand extends CommonCommand<RootEntity> {

	public InsertRoomFolderCommand(String aRoomId, String aName) {
		requestArguments.put("RoomId", aRoomId);
		requestArguments.put("FolderName", aName);
	}
}
