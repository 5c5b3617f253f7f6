/*
 * Sends only a room id; no entityHandler is set and the result is typed as RootEntity.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UnlinkZipFormTransactionCommand extends CommonCommand<RootEntity> {

	public UnlinkZipFormTransactionCommand(String roomId) {
		requestArguments.put("RoomId", roomId);
	}
}
