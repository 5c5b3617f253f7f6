/*
 * Requests activity detail by a single ActivityId, with TransactionActivityHandler turning the
 * reply into a list of TransactionActivityEntity objects like the other detail commands.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TransactionActivityEntity;
import com.draderio.core.xml.handler.TransactionActivityHandler;

public class GetRoomActivityTaskDetailCommand extends CommonCommand<ArrayListEntity<TransactionActivityEntity>> {

    public GetRoomActivityTaskDetailCommand(String activityId){

        requestArguments.put("ActivityId", activityId);
        entityHandler = new TransactionActivityHandler();
    }

}
