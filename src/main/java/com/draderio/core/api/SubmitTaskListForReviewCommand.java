/*
 * Sends a task list id with an optional comment and assigns a TasklistHandler for a list of
 * TaskListEntity items.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.xml.handler.TasklistHandler;

import org.apache.commons.lang.StringUtils;

public class SubmitTaskListForReviewCommand extends CommonCommand<ArrayListEntity<TaskListEntity>> {

    public SubmitTaskListForReviewCommand(String taskListId, String comment) {
        requestArguments.put("TaskListId", taskListId);
        // A null or empty comment is left out entirely rather than sent blank, since
        // StringUtils.isEmpty covers both cases.
        if (!StringUtils.isEmpty(comment)) {
            requestArguments.put("Comment", comment);
        }
        entityHandler = new TasklistHandler();
    }
}
