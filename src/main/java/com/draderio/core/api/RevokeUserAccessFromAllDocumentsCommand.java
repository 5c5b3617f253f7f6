/*
 * Sends a room id and a user id, here under the UserId key, and sets no entityHandler.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class RevokeUserAccessFromAllDocumentsCommand extends CommonCommand<RootEntity> {

    public RevokeUserAccessFromAllDocumentsCommand(String roomId, String userId) {
        requestArguments.put("RoomId", roomId);
        requestArguments.put("UserId", userId);
    }
}
