/*
 * Requests the details of one envelope by its id; EnvelopeHandler parses the reply into an
 * EnvelopeArrayList.
 */
package com.draderio.core.api;

import com.draderio.core.entity.EnvelopeArrayList;
import com.draderio.core.xml.handler.EnvelopeHandler;

public class GetEnvelopeDetailCommand extends CommonCommand<EnvelopeArrayList>  {

    public GetEnvelopeDetailCommand(String envelopeId) {

        requestArguments.put("EnvelopeId", envelopeId);
        entityHandler = new EnvelopeHandler();
    }
}
