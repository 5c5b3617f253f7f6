/*
 * Sends the same FolderId argument as DeleteFolderCommand; only the endpoint, derived from the
 * class name, differs.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class DeleteRoomFolderCommand extends CommonCommand<RootEntity> {

    public DeleteRoomFolderCommand(String folderId) {
        requestArguments.put("FolderId", folderId);
    }
}
