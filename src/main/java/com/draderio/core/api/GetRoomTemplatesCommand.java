/*
 * Requests the room templates with no request arguments, setting a RoomTemplateHandler as entity
 * handler for the template list.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.RoomTemplateEntity;
import com.draderio.core.xml.handler.RoomTemplateHandler;

public class GetRoomTemplatesCommand extends CommonCommand<ArrayListEntity<RoomTemplateEntity>> {

	public GetRoomTemplatesCommand() {
		entityHandler = new RoomTemplateHandler();
	}
}
