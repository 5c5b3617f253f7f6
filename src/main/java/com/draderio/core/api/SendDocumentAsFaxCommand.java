/*
 * Sends a document id, a fax number and a recipient, plus an optional Force flag.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class SendDocumentAsFaxCommand extends CommonCommand<RootEntity> {

    public SendDocumentAsFaxCommand(String documentId, String faxNumber, String toRecipient, boolean Force) {
        requestArguments.put("DocumentId", documentId);
        requestArguments.put("FaxNumber", faxNumber);
        requestArguments.put("To", toRecipient);
        // Force is added only when true; a false flag leaves the key out instead of sending false.
        if (Force)
            requestArguments.put("Force", "true");
    }
}
