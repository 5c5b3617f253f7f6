/*
 * Sends a completion flag and a comment for one task id, and assigns a TasklistHandler for a list
 * of TaskListEntity items.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.xml.handler.TasklistHandler;

public class SetTaskCompletionStatusCommand extends CommonCommand<ArrayListEntity<TaskListEntity>> {

    public SetTaskCompletionStatusCommand(String taskId, boolean isComplete, String comment) {
        requestArguments.put("TaskId", taskId);
        // The boolean is sent as the text true or false, and the comment goes under
        // CompletionComment rather than Comment.
        requestArguments.put("IsComplete", String.valueOf(isComplete));
        requestArguments.put("CompletionComment", comment);
        entityHandler = new TasklistHandler();
    }
}
