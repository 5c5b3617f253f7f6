/*
 * Moves one envelope document to a new position, sending EnvelopeId, DocumentId and NewPosition,
 * with an EnvelopeHandler as entity handler.
 */
package com.draderio.core.api;

import com.draderio.core.entity.EnvelopeArrayList;
import com.draderio.core.xml.handler.EnvelopeHandler;

public class MoveEnvelopeDocumentCommand extends CommonCommand<EnvelopeArrayList> {

	public MoveEnvelopeDocumentCommand(String envelopeId, String aEnvelopeDocumentId,
			Integer aNewPosition) {
		requestArguments.put("EnvelopeId", envelopeId);
		requestArguments.put("DocumentId", aEnvelopeDocumentId);
		// aNewPosition must be non-null, since it is turned into a string.
		requestArguments.put("NewPosition", aNewPosition.toString());
		entityHandler = new EnvelopeHandler();
	}
}
