/*
 * Approves a single task with a comment; a TasklistHandler parses the reply into a list of task
 * lists.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.xml.handler.TasklistHandler;

public class ApproveTaskCommand extends CommonCommand<ArrayListEntity<TaskListEntity>> {

    public ApproveTaskCommand(String taskId, String comment) {
        requestArguments.put("TaskId", taskId);
        requestArguments.put("Comment", comment);
        entityHandler = new TasklistHandler();
    }
}
