/*
 * Requests the activity of one task, sending both TaskId and RoomId, with a TaskActivityHandler as
 * entity handler for the ActivityList result.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ActivityList;
import com.draderio.core.xml.handler.TaskActivityHandler;

public class GetTaskActivityCommand extends CommonCommand<ActivityList> {

    public GetTaskActivityCommand(String taskId, String roomId) {
        requestArguments.put("TaskId", taskId);
        requestArguments.put("RoomId", roomId);
        entityHandler = new TaskActivityHandler();
    }
}
