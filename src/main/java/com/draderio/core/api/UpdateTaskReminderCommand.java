/*
 * Builds a request that updates a task reminder's date type and, when given, its offset and its
 * fixed date.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;
import com.draderio.core.xml.handler.EntityHandler;

import java.util.Date;

public class UpdateTaskReminderCommand extends CommonCommand<RootEntity> {
	
	public UpdateTaskReminderCommand(String taskReminderId, String reminderDateTypeID, Integer reminderDateOffset, Date reminderFixedDate) {
		
		requestArguments.put("TaskReminderId", taskReminderId);
		requestArguments.put("ReminderDateTypeId", reminderDateTypeID);
		// A null offset or a null date is left out of the request entirely rather than sent empty.
		if (reminderDateOffset != null) {
			requestArguments.put("ReminderDateOffset", reminderDateOffset.toString());
		}
		if (reminderFixedDate != null) {
			requestArguments.put("ReminderFixedDate", EntityHandler.DATE_FORMAT.format(reminderFixedDate));
		}
	}
}
