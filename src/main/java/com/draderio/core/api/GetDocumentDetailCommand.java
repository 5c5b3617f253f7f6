/*
 * Requests the details of one document by its id; DocumentHandler parses the reply into a
 * DocumentArrayList.
 */
package com.draderio.core.api;

import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.xml.handler.DocumentHandler;

public class GetDocumentDetailCommand  extends CommonCommand<DocumentArrayList>{

    public GetDocumentDetailCommand(String docId) {

        requestArguments.put("DocumentId", docId);
        entityHandler = new DocumentHandler();
    }

}
