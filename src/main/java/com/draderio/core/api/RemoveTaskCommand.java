/*
 * Sends only a task id and assigns a TasklistHandler, with the result typed as a list of
 * TaskListEntity items.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.xml.handler.TasklistHandler;

public class RemoveTaskCommand extends CommonCommand<ArrayListEntity<TaskListEntity>> {

    public RemoveTaskCommand(String taskId) {
        requestArguments.put("TaskId", taskId);
        entityHandler = new TasklistHandler();
    }
}
