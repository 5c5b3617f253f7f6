/*
 * Requests company regions without limiting them to managed ones, sending ManagedOnly as "false",
 * and parses the list with RegionHandler.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.RegionEntity;
import com.draderio.core.xml.handler.RegionHandler;

public class GetCompanyRegionsCommand extends CommonCommand<ArrayListEntity<RegionEntity>> {

    public GetCompanyRegionsCommand(){
        requestArguments.put("ManagedOnly", String.valueOf(false));

        entityHandler = new RegionHandler();
    }
}
