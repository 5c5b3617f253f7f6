/*
 * Links an account by sending an email and password, with a DocuSignInfoHandler as entity handler
 * for the DocuSignInfo result.
 */
package com.draderio.core.api;

import com.draderio.core.entity.DocuSignInfo;
import com.draderio.core.xml.handler.DocuSignInfoHandler;

public class LinkDocuSignAccountCommand extends CommonCommand<DocuSignInfo> {

	public LinkDocuSignAccountCommand(String aEmail, String aPassw) {
		requestArguments.put("Email", aEmail);
		requestArguments.put("Password", aPassw);
		entityHandler = new DocuSignInfoHandler();
	}
}
