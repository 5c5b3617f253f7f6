/*
 * Completes several tasks from one comma-separated id string, applying a single shared comment.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class CompleteTasksCommand extends CommonCommand<RootEntity> {

    public CompleteTasksCommand(String commaSeparatedTaskIds, String comment) {
        requestArguments.put("TaskIds", commaSeparatedTaskIds);
        requestArguments.put("Comment", comment);
    }
}
