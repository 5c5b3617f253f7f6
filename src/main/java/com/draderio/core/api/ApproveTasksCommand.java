/*
 * Approves several tasks at once from one comma-separated id string, applying a single shared
 * comment.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class ApproveTasksCommand extends CommonCommand<RootEntity> {

    public ApproveTasksCommand(String commaSeparatedTaskIds, String comment) {
        requestArguments.put("TaskIds", commaSeparatedTaskIds);
        requestArguments.put("Comment", comment);
    }
}
