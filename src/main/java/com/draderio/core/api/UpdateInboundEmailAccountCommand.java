/*
 * Builds a request that sends an email address under the InboundEmailAccount argument.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdateInboundEmailAccountCommand extends CommonCommand<RootEntity> {
	
	public UpdateInboundEmailAccountCommand(String email) {
		
		requestArguments.put("InboundEmailAccount", email);
	}
}
