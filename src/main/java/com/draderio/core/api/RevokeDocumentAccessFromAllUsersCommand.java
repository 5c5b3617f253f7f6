/*
 * Sends a room id, a document id and a Side argument that is always present, and assigns a
 * UserHandler with a UserArrayList as the result type.
 */
package com.draderio.core.api;

import com.draderio.core.entity.UserArrayList;
import com.draderio.core.xml.handler.UserHandler;

public class RevokeDocumentAccessFromAllUsersCommand extends CommonCommand<UserArrayList> {

    public RevokeDocumentAccessFromAllUsersCommand(String roomId, String documentId) {
        requestArguments.put("RoomId", roomId);
        requestArguments.put("DocumentId", documentId);
        requestArguments.put("Side", "");
        entityHandler = new UserHandler();
    }
}
