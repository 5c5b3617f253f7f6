/*
 * Builds a request for one task id plus a comment, and pairs it with a TasklistHandler for a
 * result typed as a list of TasksList entries.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TasksList;
import com.draderio.core.xml.handler.TasklistHandler;

public class RejectTaskCommand extends CommonCommand<ArrayListEntity<TasksList>> {

    public RejectTaskCommand(String taskId, String comment) {
        requestArguments.put("TaskId", taskId);
        requestArguments.put("Comment", comment);
        entityHandler = new TasklistHandler();
    }
}
