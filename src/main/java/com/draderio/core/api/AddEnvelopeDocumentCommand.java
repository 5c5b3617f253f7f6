/*
 * Sends the envelope and document ids as request arguments and sets an EnvelopeHandler, so the
 * reply is parsed into an EnvelopeArrayList.
 */
package com.draderio.core.api;

import com.draderio.core.entity.EnvelopeArrayList;
import com.draderio.core.xml.handler.EnvelopeHandler;

public class AddEnvelopeDocumentCommand extends CommonCommand<EnvelopeArrayList> {

    public AddEnvelopeDocumentCommand(String envelopeId, String documentId) {
        requestArguments.put("EnvelopeId",envelopeId);
        requestArguments.put("DocumentId",documentId);
        entityHandler = new EnvelopeHandler();
    }

}
