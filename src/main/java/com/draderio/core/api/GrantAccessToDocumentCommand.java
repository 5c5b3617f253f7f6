/*
 * Sends a DocumentId and OtherUserId to grant one user access to one document, with a RootEntity
 * result.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class GrantAccessToDocumentCommand extends CommonCommand<RootEntity> {

	public GrantAccessToDocumentCommand(String documentId, String otherUserId) {
		requestArguments.put("DocumentId", documentId);
		requestArguments.put("OtherUserId", otherUserId);
	}
}
