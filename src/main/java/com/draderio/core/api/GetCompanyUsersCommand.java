/*
 * Requests company users, narrowed to a region or an office only when those ids are non-null.
 * Paging is fixed at FirstRow 1 and RowCount 500, and ManagedOnly,
 * ManagersWithManageRoomRightsOnly and IncludeSameLevel are each sent as "false"; UserHandler
 * parses the reply.
 */
package com.draderio.core.api;

import com.draderio.core.entity.UserArrayList;
import com.draderio.core.xml.handler.UserHandler;

public class GetCompanyUsersCommand extends CommonCommand<UserArrayList> {

    public GetCompanyUsersCommand(String regionId, String officeId){
        requestArguments.put((regionId != null) ? "RegionId" : "", regionId);
        requestArguments.put((officeId != null) ? "OfficeId" : "", officeId);
        requestArguments.put("ManagedOnly", String.valueOf(false));
        requestArguments.put("FirstRow", "1");
        requestArguments.put("RowCount", "500");
        requestArguments.put("ManagersWithManageRoomRightsOnly", "false");
        requestArguments.put("IncludeSameLevel", "false");

        entityHandler = new UserHandler();
    }
}
