/*
 * Sends a RoomId and UserId to grant that user access to the room's documents, with a RootEntity
 * result.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class GrantUserAccessToAllDocumentsCommand extends CommonCommand<RootEntity> {

	public GrantUserAccessToAllDocumentsCommand(String roomId, String userId) {
		requestArguments.put("RoomId", roomId);
		requestArguments.put("UserId", userId);
	}
}
