/*
 * Approves a whole task list with a comment; a TasklistHandler parses the reply into a list of
 * task lists.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.xml.handler.TasklistHandler;

public class ApproveTaskListCommand extends CommonCommand<ArrayListEntity<TaskListEntity>> {

    public ApproveTaskListCommand(String taskListId, String comment) {
        requestArguments.put("TaskListId", taskListId);
        requestArguments.put("Comment", comment);
        entityHandler = new TasklistHandler();
    }
}
