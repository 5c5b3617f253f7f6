/*
 * Builds a request that updates one user on an envelope, passing envelope, user, type, routing
 * order and message as named arguments.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdateEnvelopeUserCommand extends CommonCommand<RootEntity> {
	
	public UpdateEnvelopeUserCommand(String envelopeId, String userId, String typeId, Integer routingOrder, String eMailMessage) {
		
		requestArguments.put("EnvelopeId", envelopeId);
		requestArguments.put("UserId", userId);
		requestArguments.put("TypeId", typeId);
		// routingOrder must be non-null, since toString is called on it.
		requestArguments.put("RoutingOrder", routingOrder.toString());
		requestArguments.put("EmailMessage", eMailMessage);
	}
}
