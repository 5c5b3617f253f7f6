/*
 * Sends a folder id and the new name, with the name under the FolderName key rather than NewName
 * as documents use.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class RenameFolderCommand extends CommonCommand<RootEntity> {

    public RenameFolderCommand(String folderId, String newName) {
        requestArguments.put("FolderId", folderId);
        requestArguments.put("FolderName", newName);
    }
}
