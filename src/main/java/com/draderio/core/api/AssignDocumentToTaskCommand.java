/*
 * Links a document to a task slot within a task list, sending all four ids as attributes; a
 * TasklistHandler parses the reply into a list of task lists.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.xml.handler.TasklistHandler;

public class AssignDocumentToTaskCommand extends CommonCommand<ArrayListEntity<TaskListEntity>> {

    public AssignDocumentToTaskCommand(String documentId, String taskId, String taskDocumentId, String taskListId) {
        requestArguments.put("DocumentId", documentId);
        requestArguments.put("TaskId", taskId);
        requestArguments.put("TaskDocumentId", taskDocumentId);
        requestArguments.put("TaskListId", taskListId);
        entityHandler = new TasklistHandler();
    }
}
