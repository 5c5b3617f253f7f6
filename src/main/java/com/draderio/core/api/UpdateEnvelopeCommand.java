/*
 * Builds a request that updates an envelope, sending its id, name, email subject and email message
 * as four named arguments.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdateEnvelopeCommand extends CommonCommand<RootEntity> {
	
	public UpdateEnvelopeCommand(String envelopeId, String envelopeName, String emailSubject, String emailMessage) {
		
		requestArguments.put("EnvelopeId", envelopeId);
		requestArguments.put("EnvelopeName", envelopeName);
		requestArguments.put("EmailSubject", emailSubject);
		requestArguments.put("EmailMessage", emailMessage);
	}
}
