/*
 * Requests the activity history of one document by its id; ActivityHandler parses the reply into
 * an ActivityList.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ActivityList;
import com.draderio.core.xml.handler.ActivityHandler;

public class GetDocumentActivityCommand extends CommonCommand<ActivityList>{

    public GetDocumentActivityCommand(String documentId) {

        requestArguments.put("DocumentId", documentId);
        entityHandler = new ActivityHandler();
    }

}
