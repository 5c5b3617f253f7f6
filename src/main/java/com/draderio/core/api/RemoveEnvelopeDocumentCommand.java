/*
 * Sends an envelope id and a document id as request arguments and assigns an EnvelopeHandler, with
 * an EnvelopeArrayList as the result type.
 */
package com.draderio.core.api;

import com.draderio.core.entity.EnvelopeArrayList;
import com.draderio.core.xml.handler.EnvelopeHandler;

public class RemoveEnvelopeDocumentCommand extends CommonCommand<EnvelopeArrayList> {

    public RemoveEnvelopeDocumentCommand(String envelopeId, String documentId) {
        requestArguments.put("EnvelopeId", envelopeId);
        requestArguments.put("DocumentId", documentId);
        entityHandler = new EnvelopeHandler();
    }
}
