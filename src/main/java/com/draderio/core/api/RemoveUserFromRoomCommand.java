/*
 * Sends a room id and the user to remove, with the user id under the OtherUserId key rather than
 * UserId.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class RemoveUserFromRoomCommand extends CommonCommand<RootEntity> {

    public RemoveUserFromRoomCommand(String roomId, String userId) {
        requestArguments.put("RoomId", roomId);
        requestArguments.put("OtherUserId", userId);
    }
}
