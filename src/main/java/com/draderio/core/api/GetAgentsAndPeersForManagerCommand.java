/*
 * Fetches a page of users matching a filter, sorted by first name; startRow and rowCount become
 * FirstRow and RowCount, and UserHandler parses the reply into a UserArrayList.
 */
package com.draderio.core.api;

import com.draderio.core.entity.UserArrayList;
import com.draderio.core.xml.handler.UserHandler;

public class GetAgentsAndPeersForManagerCommand extends CommonCommand<UserArrayList> {

    public GetAgentsAndPeersForManagerCommand(String searchStr, int startRow, int rowCount){
        requestArguments.put("Filter", searchStr);
        requestArguments.put("SortBy", "FirstName");
        requestArguments.put("FirstRow", String.valueOf(startRow));
        requestArguments.put("RowCount", String.valueOf(rowCount));
        entityHandler = new UserHandler();
    }
}
