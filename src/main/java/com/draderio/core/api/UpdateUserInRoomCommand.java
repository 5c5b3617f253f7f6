/*
 * Builds a request that changes another user's side and role within a room; the side id is sent
 * under Side.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdateUserInRoomCommand extends CommonCommand<RootEntity> {
	
	public UpdateUserInRoomCommand(String roomId, String otherUserId, String sideId, String roleId) {
		
		requestArguments.put("RoomId", roomId);
		requestArguments.put("OtherUserId", otherUserId);
		requestArguments.put("Side", sideId);
		requestArguments.put("RoleId", roleId);
	}
}
