/*
 * Deletes a room identified by its id.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class DeleteRoomCommand extends CommonCommand<RootEntity> {

    public DeleteRoomCommand(String roomId) {
        requestArguments.put("RoomId", roomId);
    }
}
