/*
 * Adds a reminder to a task, sending the TaskId and the reminder date type id.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;
import com.draderio.core.xml.handler.EntityHandler;

import java.util.Date;

public class InsertTaskReminderCommand extends CommonCommand<RootEntity> {

	public InsertTaskReminderCommand(String aTaskId, String aReminderDateTypeId, Integer aOffset, Date aFixedDate) {
		requestArguments.put("TaskId", aTaskId);
		requestArguments.put("ReminderDateTypeId", aReminderDateTypeId);

		// The offset and the fixed date are each sent only when non-null. The fixed date uses
		// EntityHandler.DATE_FORMAT, as the room date filters do.
		if (aOffset != null)
			requestArguments.put("ReminderDateOffset", aOffset.toString());

		if (aFixedDate != null)
			requestArguments.put("ReminderFixedDate", EntityHandler.DATE_FORMAT.format(aFixedDate));
	}
}
