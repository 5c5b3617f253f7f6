/*
 * Records that a task was viewed, sending only its TaskId, with a RootEntity result.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class InsertTaskViewedActivityCommand extends CommonCommand<RootEntity> {

	public InsertTaskViewedActivityCommand(String taskId) {
		requestArguments.put("TaskId", taskId);
	}
}
