/*
 * Uploads a local file into a room: the file is stored as requestFile, and getPath fills the
 * add_document_to_room resource with the session id, the room id and the URL-encoded name.
 */
package com.draderio.core.api;

import com.draderio.R;
import com.draderio.core.entity.RootEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AddDocumentToRoomCommand extends CommonCommand<RootEntity> {

    private final String attachmentName;
    private final String roomId;

    public AddDocumentToRoomCommand(File attachment, String attachmentName, String roomId) {
        requestFile=attachment;
        this.attachmentName = attachmentName;
        this.roomId = roomId;
    }

    @Override
    public String getPath() {
        try {
            return context.getString(R.string.add_document_to_room,sessionId,
                    roomId, URLEncoder.encode(attachmentName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
