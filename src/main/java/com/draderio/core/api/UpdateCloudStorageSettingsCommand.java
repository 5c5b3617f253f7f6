/*
 * Builds a request that sets one caller-named argument to a given string value.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdateCloudStorageSettingsCommand extends CommonCommand<RootEntity> {
	
	public UpdateCloudStorageSettingsCommand(String argName, String argValue) {
		
		requestArguments.put(argName, argValue);
	}
}
