/*
 * Sends a single TaskId, a TaskIds list, both or neither, adding each only when
 * StringUtils.isEmpty finds it neither null nor empty.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

import org.apache.commons.lang.StringUtils;

public class SendTaskRemindersCommand extends CommonCommand<RootEntity> {

	public SendTaskRemindersCommand(String taskId, String taskIds) {
		if (!StringUtils.isEmpty(taskId)) {
			requestArguments.put("TaskId", taskId);
		}
		if (!StringUtils.isEmpty(taskIds)) {
			requestArguments.put("TaskIds", taskIds);
		}
	}

}
