/*
 * Sends only the given ActivityId; TransactionActivityHandler parses the reply into a list of
 * TransactionActivityEntity objects, as in the sibling activity detail commands.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TransactionActivityEntity;
import com.draderio.core.xml.handler.TransactionActivityHandler;

public class GetRoomActivityRoomDetailCommand extends CommonCommand<ArrayListEntity<TransactionActivityEntity>> {

    public GetRoomActivityRoomDetailCommand(String activityId){

        requestArguments.put("ActivityId", activityId);
        entityHandler = new TransactionActivityHandler();
    }
}
