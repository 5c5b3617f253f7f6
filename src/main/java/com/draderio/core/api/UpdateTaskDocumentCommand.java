/*
 * Builds a request that sets a task document's placeholder text within a task list; the reply is
 * parsed by a TasklistHandler into task entries.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.xml.handler.TasklistHandler;

public class UpdateTaskDocumentCommand extends CommonCommand<ArrayListEntity<TaskListEntity>> {
	
	public UpdateTaskDocumentCommand(String taskDocumentId, String placeHoldText, String taskDocumentListId) {
		
		requestArguments.put("TaskDocumentId", taskDocumentId);
		requestArguments.put("PlaceholderText", placeHoldText);
		requestArguments.put("TaskListId", taskDocumentListId);
		entityHandler = new TasklistHandler();
	}
}
