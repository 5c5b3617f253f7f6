/*
 * Requests rooms for the user id sent as OtherUserId, with a RoomsHandler built on a null entity.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RoomArrayList;
import com.draderio.core.xml.handler.RoomsHandler;

public class GetSharedRoomsCommand extends CommonCommand<RoomArrayList> {

	public GetSharedRoomsCommand(String userId) {
		requestArguments.put("OtherUserId", userId);
		entityHandler = new RoomsHandler(null);
	}
}
