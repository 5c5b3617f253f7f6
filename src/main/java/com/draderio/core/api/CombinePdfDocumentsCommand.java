/*
 * Merges several PDF documents into one named document stored in a room or a folder; a
 * DocumentHandler parses the reply.
 */
package com.draderio.core.api;

import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.xml.handler.DocumentHandler;

public class CombinePdfDocumentsCommand extends CommonCommand<DocumentArrayList> {

    public CombinePdfDocumentsCommand(String documentIds, String roomId, String folderId, String documentName) {
        requestArguments.put("DocumentIds", documentIds);
        requestArguments.put("DocumentName", documentName);

        // The room wins: FolderId is sent only when roomId is null, even if folderId is also null.
        if (roomId == null) {
            requestArguments.put("FolderId", folderId);
        } else {
            requestArguments.put("RoomId", roomId);
        }

        entityHandler = new DocumentHandler();
    }
}
