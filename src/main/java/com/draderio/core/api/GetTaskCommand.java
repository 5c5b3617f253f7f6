/*
 * Requests one task by TaskId, with a TasklistHandler giving the result as a list of task list
 * entities.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.xml.handler.TasklistHandler;

public class GetTaskCommand extends CommonCommand<ArrayListEntity<TaskListEntity>> {

	public GetTaskCommand(String taskId) {
		requestArguments.put("TaskId", taskId);
		entityHandler = new TasklistHandler();
	}
}
