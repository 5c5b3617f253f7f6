/*
 * Builds a task update request whose reply is parsed by a TasklistHandler into a list of task
 * entries. The due date is sent in one of two forms, chosen by the date type: a formatted fixed
 * date or an offset.
 */
package com.draderio.core.api;

import com.draderio.UI;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskDateTypes;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.xml.handler.TasklistHandler;

import java.util.Date;

public class UpdateTaskCommand extends CommonCommand<ArrayListEntity<TaskListEntity>> {
	
	public UpdateTaskCommand(
			String taskID,
			Boolean requiresApproval,
			Integer displayOrder,
			String itemText,
			Boolean agentCanEdit,
			Boolean agentCanRemove,
			TaskDateTypes taskDateType,
			Integer dueDateOffset,
			Date fixedDueDate,
			String description,
			String documentPlaceholderText
	) {
		// requiresApproval, displayOrder, agentCanEdit and agentCanRemove must be non-null,
		// because toString is called on each.
		requestArguments.put("TaskId", taskID);
		requestArguments.put("RequiresApproval", requiresApproval.toString());
		requestArguments.put("DisplayOrder", displayOrder.toString());
		requestArguments.put("ItemText", itemText);
		requestArguments.put("AgentCanEdit", agentCanEdit.toString());
		requestArguments.put("AgentCanRemove", agentCanRemove.toString());
		// With no date type, none of the due-date arguments are sent.
		if (taskDateType != null) {
			requestArguments.put("DueDateTypeId", taskDateType.getId());
			if (taskDateType.isSpecificDate()) {
				// A missing fixed date is sent as an empty string rather than left out.
				requestArguments.put("FixedDueDate", fixedDueDate == null ? "" : UI.DATE_TIME_FORMAT.format(fixedDueDate));
			} else {
				// On this branch dueDateOffset must be non-null.
				requestArguments.put("DueDateOffset", dueDateOffset.toString());
			}
		}
		requestArguments.put("Description", description);
		requestArguments.put("DocumentPlaceholderText", documentPlaceholderText);
		entityHandler = new TasklistHandler();
	}
}
