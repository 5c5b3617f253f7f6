/*
 * Requests the users in a document's sharing view by DocumentId, with a UserHandler as entity
 * handler for the UserArrayList result.
 */
package com.draderio.core.api;

import com.draderio.core.entity.UserArrayList;
import com.draderio.core.xml.handler.UserHandler;

public class GetSharingViewForDocumentCommand extends CommonCommand<UserArrayList> {

	public GetSharingViewForDocumentCommand(String aDocumentId) {
		requestArguments.put("DocumentId", aDocumentId);
		entityHandler = new UserHandler();
	}
}
