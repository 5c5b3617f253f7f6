/*
 * Sends one EnvelopeId, with a RootEntity result type and no entity handler of its own.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class GetUrlForSealedEnvelopeCommand extends CommonCommand<RootEntity> {

	public GetUrlForSealedEnvelopeCommand(String envelopeId) {
		requestArguments.put("EnvelopeId", envelopeId);
	}
}
