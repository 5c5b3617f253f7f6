/*
 * Requests documents for a room and a transaction, sending RoomId and ZipFormTransactionId and
 * always asking for transaction names, with a ZipDocumentHandler as entity handler.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ZipDocumentArrayList;
import com.draderio.core.xml.handler.ZipDocumentHandler;

public class GetZipFormDocumentsCommand extends CommonCommand<ZipDocumentArrayList> {

	public GetZipFormDocumentsCommand(String aRoomId, String zipTransId) {
		requestArguments.put("RoomId", aRoomId);
		requestArguments.put("ZipFormTransactionId", zipTransId);
		requestArguments.put("IncludeTransactionName", "true");
		entityHandler = new ZipDocumentHandler();
	}
}
