/*
 * Builds a room-properties update whose body comes from the map passed to the constructor, not
 * from requestArguments. getBody renders one property fragment per changed entry, then wraps them
 * in a request that also carries the room id. The reply is parsed by a RoomPropertyHandler into a
 * RoomPropertyList.
 */
package com.draderio.core.api;

import android.content.ContentValues;

import com.draderio.R;
import com.draderio.core.entity.RoomPropertyList;
import com.draderio.core.xml.handler.EntityHandler;
import com.draderio.core.xml.handler.RoomPropertyHandler;

import java.util.HashMap;
import java.util.Set;

public class UpdateRoomPropertiesCommand extends CommonCommand<RoomPropertyList> {
	
	private String roomId;
	/**
	 * Keys are property ids and values are their new values; an empty map yields a body with only
	 * the room id.
	 */
	private HashMap<String, String> updatedConfigProperties;
	
	public UpdateRoomPropertiesCommand(String roomId,
	                                   HashMap<String, String> updatedConfigProperties) {
		
		this.roomId = roomId;
		this.updatedConfigProperties = updatedConfigProperties;
		
		entityHandler = new RoomPropertyHandler();
		
	}
	
	@Override
	public String getBody() {
		
		String requestPart = "";
		
		Set<String> keys = updatedConfigProperties.keySet();
		
		for (String key : keys) {
			
			ContentValues pairs = new ContentValues();
			pairs.put("Id", key);
			pairs.put("Value", updatedConfigProperties.get(key));
			
			// Each entry, for example key A with value 1, becomes an Id/Value attribute pair
			// inserted into the property_part_request string resource; fragments are joined in the
			// HashMap's iteration order, which is not fixed.
			requestPart += context.getString(R.string.property_part_request, EntityHandler.createAttribute(pairs));
		}
		
		ContentValues pairs = new ContentValues();
		pairs.put("RoomId", roomId);
		
		return context.getString(R.string.common_additional_request, EntityHandler.createAttribute(pairs), requestPart);
	}
}
