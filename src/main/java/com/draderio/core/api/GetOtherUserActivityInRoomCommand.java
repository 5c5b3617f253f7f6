/*
 * Requests another user's activity within a room, sending that user's id as OtherUserId;
 * ActivityHandler parses the reply.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ActivityList;
import com.draderio.core.xml.handler.ActivityHandler;

public class GetOtherUserActivityInRoomCommand extends CommonCommand<ActivityList> {

    public GetOtherUserActivityInRoomCommand(String roomId, String userId){
        requestArguments.put("RoomId", roomId);
        requestArguments.put("OtherUserId", userId);
        entityHandler = new ActivityHandler();
    }
}
