/*
 * Closes a room, with an optional comment; a RoomsHandler built with the closed room parses the
 * reply.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RoomList;
import com.draderio.core.xml.handler.RoomsHandler;

public class CloseRoomCommand extends CommonCommand<RoomList> {

    public CloseRoomCommand(RoomEntity roomEntity, String comment) {
        requestArguments.put("RoomId", roomEntity.getId());
        // A null comment is left out rather than sent.
        if (comment != null) {
            requestArguments.put("Comment", comment);
        }
        entityHandler = new RoomsHandler(roomEntity);
    }
}
