/*
 * Requests one task list by TaskListId, with a TasklistHandler as entity handler, so even a single
 * list comes back as a collection.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.xml.handler.TasklistHandler;

public class GetTaskListCommand extends CommonCommand<ArrayListEntity<TaskListEntity>> {

	public GetTaskListCommand(String aTaskListId) {
		requestArguments.put("TaskListId", aTaskListId);
		entityHandler = new TasklistHandler();
	}
}
