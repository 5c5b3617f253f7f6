/*
 * Adds a task to a task list, sending its text, display order, approval and edit flags, and
 * description. The due date is sent only when a due date type is given.
 */
package com.draderio.core.api;

import com.draderio.UI;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskDateTypes;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.xml.handler.TasklistHandler;

import java.util.Date;

public class InsertTaskCommand extends CommonCommand<ArrayListEntity<TaskListEntity>> {

	public InsertTaskCommand(String taskListId, Boolean requiresApproval,
			Integer displayOrder, String itemText, Boolean agentCanEdit, Boolean agentCanRemove,
			TaskDateTypes dueDateType, Integer dueDateOffset, Date fixedDueDate, String description) {
		requestArguments.put("TaskListId", taskListId);
		// requiresApproval, displayOrder, agentCanEdit and agentCanRemove must all be non-null,
		// since each is turned into a string.
		requestArguments.put("RequiresApproval", requiresApproval.toString());
		requestArguments.put("DisplayOrder", displayOrder.toString());
		requestArguments.put("ItemText", itemText);
		requestArguments.put("AgentCanEdit", agentCanEdit.toString());
		requestArguments.put("AgentCanRemove", agentCanRemove.toString());

		if (dueDateType != null) {
			requestArguments.put("DueDateTypeId", dueDateType.getId());

			// A specific-date type sends FixedDueDate formatted with UI.DATE_TIME_FORMAT and needs
			// fixedDueDate. Any other type sends DueDateOffset and needs a non-null dueDateOffset.
			if (dueDateType.isSpecificDate()) {
				requestArguments.put("FixedDueDate", UI.DATE_TIME_FORMAT.format(fixedDueDate));
			} else {
				requestArguments.put("DueDateOffset", dueDateOffset.toString());
			}
		}
		requestArguments.put("Description", description);
		entityHandler = new TasklistHandler();
	}
}
