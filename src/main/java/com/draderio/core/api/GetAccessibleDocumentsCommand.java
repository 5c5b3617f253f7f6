/*
 * Requests the documents available in a room, given its id, and parses the reply into a
 * DocumentArrayList through DocumentHandler.
 */
package com.draderio.core.api;

import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.xml.handler.DocumentHandler;

public class GetAccessibleDocumentsCommand extends CommonCommand<DocumentArrayList> {

    public GetAccessibleDocumentsCommand(String roomId){
        requestArguments.put("RoomId", roomId);

        entityHandler = new DocumentHandler();
    }


}
