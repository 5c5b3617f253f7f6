/*
 * Sends a room's id, a comment and a closed-status id, and assigns a RoomsHandler built from the
 * same room entity for a RoomArrayList result.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RoomArrayList;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.xml.handler.RoomsHandler;

public class SubmitRoomForReviewCommand extends CommonCommand<RoomArrayList> {

    public SubmitRoomForReviewCommand(RoomEntity roomEntity, String comment, String closedStatusId) {
        requestArguments.put("RoomId", roomEntity.getId());
        requestArguments.put("Comment", comment);
        requestArguments.put("ClosedStatusId", closedStatusId);
        entityHandler = new RoomsHandler(roomEntity);
    }
}
