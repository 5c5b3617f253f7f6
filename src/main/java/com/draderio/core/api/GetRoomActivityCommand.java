/*
 * Requests the activity of a room by its id; TransactionActivityHandler parses the reply into a
 * list of TransactionActivityEntity objects.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TransactionActivityEntity;
import com.draderio.core.xml.handler.TransactionActivityHandler;

public class GetRoomActivityCommand extends CommonCommand<ArrayListEntity<TransactionActivityEntity>> {

    public GetRoomActivityCommand(String roomId){

        requestArguments.put("RoomId", roomId);
        entityHandler = new TransactionActivityHandler();
    }

}
