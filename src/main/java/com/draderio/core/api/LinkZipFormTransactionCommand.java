/*
 * Links a transaction to a room by sending RoomId and ZipFormTransactionId, with a RootEntity
 * result.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class LinkZipFormTransactionCommand extends CommonCommand<RootEntity> {

	public LinkZipFormTransactionCommand(String aRoomId, String aTransactionId) {
		requestArguments.put("RoomId", aRoomId);
		requestArguments.put("ZipFormTransactionId", aTransactionId);
	}
}
