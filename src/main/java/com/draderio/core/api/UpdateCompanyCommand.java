/*
 * Builds a request carrying the company name and web site address as two named arguments.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdateCompanyCommand extends CommonCommand<RootEntity> {
	
	public UpdateCompanyCommand(String companyName, String WebSiteURL) {
		
		requestArguments.put("CompanyName", companyName);
		requestArguments.put("WebSiteUrl", WebSiteURL);
	}
}
