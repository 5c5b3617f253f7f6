/*
 * Builds a request that sets a time zone by its id.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdateTimeZoneCommand extends CommonCommand<RootEntity> {
	
	public UpdateTimeZoneCommand(String timeZoneId) {
		
		requestArguments.put("TimeZoneId", timeZoneId);
	}
}
