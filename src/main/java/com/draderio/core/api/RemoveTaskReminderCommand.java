/*
 * Sends the given reminder id under the TaskReminderId key and sets no entityHandler.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class RemoveTaskReminderCommand extends CommonCommand<RootEntity> {

	public RemoveTaskReminderCommand(String reminderId) {
		requestArguments.put("TaskReminderId", reminderId);
	}

}
