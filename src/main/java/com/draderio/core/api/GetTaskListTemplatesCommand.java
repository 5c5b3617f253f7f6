/*
 * Requests task list templates for a room, sending RoomId and NonEmptyOnly, with a
 * TemplateListHandler as entity handler.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.Template;
import com.draderio.core.xml.handler.TemplateListHandler;

public class GetTaskListTemplatesCommand extends CommonCommand<ArrayListEntity<Template>> {

	public GetTaskListTemplatesCommand(String aRoomId, Boolean nonEmptyOnly) {
		requestArguments.put("RoomId", aRoomId);
		// nonEmptyOnly must be non-null; its toString gives "true" or "false".
		requestArguments.put("NonEmptyOnly", nonEmptyOnly.toString());
		entityHandler = new TemplateListHandler();
	}
}
