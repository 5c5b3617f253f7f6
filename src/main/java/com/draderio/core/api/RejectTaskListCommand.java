/*
 * Builds a request with a task list id and a comment and assigns a TasklistHandler; the result is
 * a list of TasksList entries, not TaskListEntity.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TasksList;
import com.draderio.core.xml.handler.TasklistHandler;

public class RejectTaskListCommand extends CommonCommand<ArrayListEntity<TasksList>> {

    public RejectTaskListCommand(String taskListId, String comment) {
        requestArguments.put("TaskListId", taskListId);
        requestArguments.put("Comment", comment);
        entityHandler = new TasklistHandler();
    }
}
