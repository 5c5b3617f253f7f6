/*
 * Builds a request carrying the old and new password as two named arguments.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdatePasswordCommand extends CommonCommand<RootEntity> {
	
	public UpdatePasswordCommand(String oldPassword, String newPassword) {
		
		requestArguments.put("OldPassword", oldPassword);
		requestArguments.put("NewPassword", newPassword);
	}
}
