/*
 * Adds a task list built from a template to a room; no handler is set, so RootParser reads the
 * reply.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class AddTaskListToRoomCommand extends CommonCommand<RootEntity> {

    public AddTaskListToRoomCommand(String roomId, String templateId) {
        requestArguments.put("RoomId", roomId);
        requestArguments.put("TemplateId", templateId);
    }
}
