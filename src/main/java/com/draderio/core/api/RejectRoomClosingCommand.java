/*
 * Builds a request that carries a room's id and a comment, and attaches a RoomsHandler built from
 * that same room entity, with a RoomArrayList as the result type.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RoomArrayList;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.xml.handler.RoomsHandler;

public class RejectRoomClosingCommand extends CommonCommand<RoomArrayList> {

    public RejectRoomClosingCommand(RoomEntity roomEntity, String comment) {
        requestArguments.put("RoomId", roomEntity.getId());
        requestArguments.put("Comment", comment);
        entityHandler = new RoomsHandler(roomEntity);
    }
}
