/*
 * Builds a request that grants or removes owner status for another user in a room.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdateOwnerStatusForUserCommand extends CommonCommand<RootEntity> {
	
	public UpdateOwnerStatusForUserCommand(String roomId, String otherUserId, boolean isOwner) {
		
		requestArguments.put("RoomId", roomId);
		requestArguments.put("OtherUserId", otherUserId);
		// A primitive boolean, so this is always "true" or "false".
		requestArguments.put("IsOwner", String.valueOf(isOwner));
	}
}
