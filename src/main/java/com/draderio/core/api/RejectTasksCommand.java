/*
 * Sends a TaskIds value and a comment; it sets no entityHandler of its own and is typed to
 * RootEntity.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class RejectTasksCommand extends CommonCommand<RootEntity> {

	public RejectTasksCommand(String taskIds, String comment) {
		requestArguments.put("TaskIds", taskIds);
		requestArguments.put("Comment", comment);
	}
}
