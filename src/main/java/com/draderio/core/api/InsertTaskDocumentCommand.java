/*
 * Adds a document placeholder to a task, sending TaskId, PlaceholderText and TaskListId, with a
 * TasklistHandler as entity handler for the returned task lists.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.xml.handler.TasklistHandler;

public class InsertTaskDocumentCommand extends CommonCommand<ArrayListEntity<TaskListEntity>> {

	public InsertTaskDocumentCommand(String aTaskId, String aPlaceholderText, String aTaskListId) {
		requestArguments.put("TaskId", aTaskId);
		requestArguments.put("PlaceholderText", aPlaceholderText);
		requestArguments.put("TaskListId", aTaskListId);
		entityHandler = new TasklistHandler();
	}
}
