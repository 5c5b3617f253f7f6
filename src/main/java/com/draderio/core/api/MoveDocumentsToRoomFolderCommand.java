/*
 * Moves documents into a room folder, sending all document ids together as one DocumentIds string.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class MoveDocumentsToRoomFolderCommand extends CommonCommand<RootEntity> {

	public MoveDocumentsToRoomFolderCommand(String documentIds, String folderId) {
		requestArguments.put("DocumentIds", documentIds);
		// A null folder id leaves FolderId out of the request entirely.
		if (folderId != null) {
			requestArguments.put("FolderId", folderId);
		}
	}
}
