/*
 * Requests one room's properties by RoomId, with a RoomPropertyHandler as entity handler for the
 * RoomPropertyList result.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RoomPropertyList;
import com.draderio.core.xml.handler.RoomPropertyHandler;

public class GetRoomPropertiesCommand extends CommonCommand<RoomPropertyList> {

	public GetRoomPropertiesCommand(String aRoomId) {
		requestArguments.put("RoomId", aRoomId);
		entityHandler = new RoomPropertyHandler();
	}
}
