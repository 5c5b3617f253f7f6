/*
 * Builds a request that sets a person's first and last name as two arguments.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdateNameCommand extends CommonCommand<RootEntity> {
	
	public UpdateNameCommand(String firstName, String lastName) {
		
		requestArguments.put("FirstName", firstName);
		requestArguments.put("LastName", lastName);
	}
}
