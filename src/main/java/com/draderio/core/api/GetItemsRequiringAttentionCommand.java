/*
 * Requests a page of items needing attention, combining the paging settings with task-dashboard
 * filters read from ProfileEntity, and parses the reply with ItemsRequiringAttentionHandler.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ItemRequiringAttentionList;
import com.draderio.core.entity.Paging;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.xml.handler.ItemsRequiringAttentionHandler;

public class GetItemsRequiringAttentionCommand extends CommonCommand<ItemRequiringAttentionList> {

    public GetItemsRequiringAttentionCommand(Paging paging) {

        requestArguments.put("Finder", paging.getFilter());
        requestArguments.put("Sort", paging.getOrder());
        requestArguments.put("RowStart", String.valueOf(paging.getFirstRow()));
        // RowEnd is derived, not passed in: first row 21 with 20 rows gives RowEnd 41.
        requestArguments.put("RowEnd", String.valueOf(paging.getFirstRow() + paging.getRowCount()));

        // Each saved filter value is cast to String, so it must be stored as a String or null.
        requestArguments.put("ItemType", (String) ProfileEntity.getFilterValue("TasksDashboardTypeFilter"));
        requestArguments.put("Status", (String) ProfileEntity.getFilterValue("TasksDashboardStatusFilter"));
        requestArguments.put("Due", (String) ProfileEntity.getFilterValue("TasksDashboardDueDateFilter"));
        String taskType = (String) ProfileEntity.getFilterValue("TasksDashboardTaskFilter");
        // A null or "All" task filter sends no RequiresApprovalTasks; "Required Tasks" sends
        // "true" and any other value sends "false".
        if (taskType != null && !taskType.equals("All"))
            requestArguments.put("RequiresApprovalTasks", taskType.equals("Required Tasks") ? "true" : "false");
        requestArguments.put("IncludeAssignees", Boolean.TRUE.toString());
        entityHandler = new ItemsRequiringAttentionHandler();
    }

}
