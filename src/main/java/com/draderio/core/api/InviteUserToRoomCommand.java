/*
 * Invites a person to a room, sending RoomId, first and last name, email, side and role id exactly
 * as given, with no filtering of empty values.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class InviteUserToRoomCommand extends CommonCommand<RootEntity> {

	public InviteUserToRoomCommand(String aRoomId, String aFirstName, String aLastName,
	                               String aEmail, String aSide, String aRoleId) {
		requestArguments.put("RoomId", aRoomId);
		requestArguments.put("FirstName", aFirstName);
		requestArguments.put("LastName", aLastName);
		requestArguments.put("Email", aEmail);
		requestArguments.put("Side", aSide);
		requestArguments.put("RoleId", aRoleId);
	}
}
