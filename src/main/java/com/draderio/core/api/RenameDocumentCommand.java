/*
 * Sends a document id and its new name under NewName; no entityHandler is set and the result is
 * typed as RootEntity.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class RenameDocumentCommand extends CommonCommand<RootEntity> {

    public RenameDocumentCommand(String documentId, String newName) {
        requestArguments.put("DocumentId", documentId);
        requestArguments.put("NewName", newName);
    }

}
