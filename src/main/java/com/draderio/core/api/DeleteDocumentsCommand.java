/*
 * Deletes documents given as one comma-separated id string.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class DeleteDocumentsCommand extends CommonCommand<RootEntity> {

    public DeleteDocumentsCommand(String commaSeparatedDocumentIds) {
        requestArguments.put("DocumentIds", commaSeparatedDocumentIds);
    }
}
