/*
 * Sends a task document id and a task list id under the same keys as
 * RemoveDocumentFromTaskCommand, with a TasklistHandler and the same result type.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.xml.handler.TasklistHandler;

public class RemoveTaskDocumentCommand extends CommonCommand<ArrayListEntity<TaskListEntity>> {

    public RemoveTaskDocumentCommand(String taskDocumentId, String taskListId) {
        requestArguments.put("TaskDocumentId", taskDocumentId);
        requestArguments.put("TaskListId", taskListId);
        entityHandler = new TasklistHandler();
    }
}
