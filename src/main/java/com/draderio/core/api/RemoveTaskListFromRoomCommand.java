/*
 * Sends only a task list id; no room id is passed and no entityHandler is set.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class RemoveTaskListFromRoomCommand extends CommonCommand<RootEntity> {

    public RemoveTaskListFromRoomCommand(String taskListId) {
        requestArguments.put("TaskListId", taskListId);
    }
}
