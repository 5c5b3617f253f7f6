/*
 * Sends a document id and the user losing access, with the user id under OtherUserId rather than
 * UserId.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class RevokeAccessToDocumentCommand extends CommonCommand<RootEntity> {

    public RevokeAccessToDocumentCommand(String documentId, String userId) {
        requestArguments.put("DocumentId", documentId);
        requestArguments.put("OtherUserId", userId);
    }

}
