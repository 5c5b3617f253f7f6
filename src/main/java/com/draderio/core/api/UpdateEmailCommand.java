/*
 * Builds a request that carries a new email address as one argument.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdateEmailCommand extends CommonCommand<RootEntity> {
	
	public UpdateEmailCommand(String eMail) {
		
		requestArguments.put("Email", eMail);
	}
}
