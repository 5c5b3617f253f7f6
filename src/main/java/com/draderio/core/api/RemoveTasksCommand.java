/*
 * Sends a TaskIds value and a comment, the same arguments as RejectTasksCommand, and sets no
 * entityHandler.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class RemoveTasksCommand extends CommonCommand<RootEntity> {

	public RemoveTasksCommand(String taskIds, String comment) {
		requestArguments.put("TaskIds", taskIds);
		requestArguments.put("Comment", comment);
	}
}
