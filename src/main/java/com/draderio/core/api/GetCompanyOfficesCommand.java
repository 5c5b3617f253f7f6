/*
 * Requests company offices without limiting them to managed ones, parsed by OfficeHandler into
 * Office entities. The RegionId key is used only when a region id is given.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.Office;
import com.draderio.core.xml.handler.OfficeHandler;

public class GetCompanyOfficesCommand extends CommonCommand<ArrayListEntity<Office>> {

    public GetCompanyOfficesCommand(String regionId){
        requestArguments.put("ManagedOnly", String.valueOf(false));
        requestArguments.put((regionId != null) ? "RegionId" : "", regionId);

        entityHandler = new OfficeHandler();
    }
}
