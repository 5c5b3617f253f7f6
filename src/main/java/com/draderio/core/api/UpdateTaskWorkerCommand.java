/*
 * Builds a request that sets a user's status on a task, as three named arguments.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdateTaskWorkerCommand extends CommonCommand<RootEntity> {
	
	public UpdateTaskWorkerCommand(String taskId, String userId, String status) {
		
		requestArguments.put("TaskId", taskId);
		requestArguments.put("UserId", userId);
		requestArguments.put("Status", status);
	}
}
