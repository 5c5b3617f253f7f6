/*
 * Opens a room by the given entity's id, and passes that same entity to the RoomsHandler it sets
 * as entity handler.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RoomArrayList;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.xml.handler.RoomsHandler;

public class OpenRoomCommand extends CommonCommand<RoomArrayList> {

	public OpenRoomCommand(RoomEntity anEntity) {
		requestArguments.put("RoomId", anEntity.getId());
		entityHandler = new RoomsHandler(anEntity);
	}
}
