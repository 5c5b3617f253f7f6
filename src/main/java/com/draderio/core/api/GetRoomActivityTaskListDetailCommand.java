/*
 * Takes one activity id as its only argument, ActivityId, and lets TransactionActivityHandler
 * parse the reply into TransactionActivityEntity objects, as the other detail commands do.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TransactionActivityEntity;
import com.draderio.core.xml.handler.TransactionActivityHandler;

public class GetRoomActivityTaskListDetailCommand extends CommonCommand<ArrayListEntity<TransactionActivityEntity>> {

    public GetRoomActivityTaskListDetailCommand(String activityId){

        requestArguments.put("ActivityId", activityId);
        entityHandler = new TransactionActivityHandler();
    }

}
