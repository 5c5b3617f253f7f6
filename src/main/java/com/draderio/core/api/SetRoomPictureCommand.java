/*
 * Reads the room id from the entity once, at construction, and keeps it alongside the file.
 * getPath then formats sessionId, that id and the URL-encoded file name into set_room_picture.
 */
package com.draderio.core.api;

import android.net.Uri;

import com.draderio.R;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RootEntity;

import java.io.File;

public class SetRoomPictureCommand extends CommonCommand<RootEntity> {

    private final String roomId;

    public SetRoomPictureCommand(RoomEntity roomEntity, File file) {
        roomId = roomEntity.getId();
        requestFile = file;
    }

    @Override
    public String getPath() {
        return context.getString(R.string.set_room_picture, sessionId, roomId, Uri.encode(requestFile.getName()));
    }
}
