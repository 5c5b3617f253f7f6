/*
 * Adds another user to a room with a side and role, sending the four values as plain attributes.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class AddUserToRoomCommand extends CommonCommand<RootEntity> {

  public AddUserToRoomCommand(String roomId, String otherUserId, String side, String userRoleId) {
    requestArguments.put("RoomId", roomId);
    requestArguments.put("OtherUserId", otherUserId);
    requestArguments.put("Side", side);
    requestArguments.put("RoleId", userRoleId);
  }
}
