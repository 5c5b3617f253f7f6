/*
 * Requests the comments on one item in a room, identified by room id, item id and item type, and
 * parses them with ItemCommentsHandler into ItemCommentsEntity objects.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.ItemCommentsEntity;
import com.draderio.core.xml.handler.ItemCommentsHandler;

public class GetItemCommentsCommand extends CommonCommand<ArrayListEntity<ItemCommentsEntity>> {

    public GetItemCommentsCommand(String roomID, String itemID, String type) {

        requestArguments.put("RoomId", roomID);
        requestArguments.put("ItemId", itemID);
        requestArguments.put("ItemType", type);

        entityHandler = new ItemCommentsHandler();

    }

}
