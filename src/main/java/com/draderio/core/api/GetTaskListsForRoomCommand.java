/*
 * Requests the task lists of one room by RoomId, with a TasklistHandler as entity handler for the
 * list of task list entities.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.xml.handler.TasklistHandler;

public class GetTaskListsForRoomCommand extends CommonCommand<ArrayListEntity<TaskListEntity>> {

	public GetTaskListsForRoomCommand(String aRoomId) {
		requestArguments.put("RoomId", aRoomId);
		entityHandler = new TasklistHandler();
	}
}
