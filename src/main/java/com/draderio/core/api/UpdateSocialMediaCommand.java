/*
 * Builds a request carrying three social media profile addresses as named arguments.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdateSocialMediaCommand extends CommonCommand<RootEntity> {
	
	public UpdateSocialMediaCommand(String LinkedInURL, String FacebookURL, String TwitterURL) {
		
		requestArguments.put("TwitterUrl", LinkedInURL);
		requestArguments.put("FacebookUrl", FacebookURL);
		requestArguments.put("LinkedInUrl", TwitterURL);
	}
}
