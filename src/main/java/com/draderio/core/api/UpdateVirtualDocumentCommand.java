/*
 * Builds a request that sends its single argument under the DocumentId name.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdateVirtualDocumentCommand extends CommonCommand<RootEntity> {
	
	public UpdateVirtualDocumentCommand(String fileName) {
		
		requestArguments.put("DocumentId", fileName);
	}
}
