/*
 * Sends a folder id and name under the same keys as RenameFolderCommand; only the command class
 * differs.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class RenameRoomFolderCommand extends CommonCommand<RootEntity> {

	public RenameRoomFolderCommand(String folderId, String name) {
		requestArguments.put("FolderId", folderId);
		requestArguments.put("FolderName", name);
	}
}
