/*
 * Requests the documents inside a folder, given the folder id, and parses them with
 * DocumentHandler into a DocumentArrayList.
 */
package com.draderio.core.api;

import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.xml.handler.DocumentHandler;

public class GetDocumentsInFolderCommand extends CommonCommand<DocumentArrayList> {

    public GetDocumentsInFolderCommand(String folderId) {
        requestArguments.put("FolderId", folderId);
        entityHandler = new DocumentHandler();
    }
}
