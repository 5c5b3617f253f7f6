/*
 * Requests the page thumbnails of one document by its id, and DocumentThumbnailHandler parses the
 * reply into a list of DocumentThumbnail entities.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.DocumentThumbnail;
import com.draderio.core.xml.handler.DocumentThumbnailHandler;

public class GetDocumentThumbnailsCommand extends CommonCommand<ArrayListEntity<DocumentThumbnail>> {

    public GetDocumentThumbnailsCommand(String docId){

        requestArguments.put("DocumentId", docId);
        entityHandler = new DocumentThumbnailHandler();
    }
}
