/*
 * Copies or moves documents to a destination of a given type.
 */
package com.draderio.core.api;

import com.draderio.core.entity.DestinationType;
import com.draderio.core.entity.RootEntity;

public class CopyDocumentsCommand extends CommonCommand<RootEntity> {

    public CopyDocumentsCommand(String documentIds, String destinationId, DestinationType destinationType, boolean isMove) {
        requestArguments.put("DocumentIds", documentIds);
        requestArguments.put("DestinationId", destinationId);
        // Sent as the enum constant's name, and IsMove is sent as the string true or false.
        requestArguments.put("DestinationType", destinationType.name());
        requestArguments.put("IsMove", String.valueOf(isMove));
    }
}
