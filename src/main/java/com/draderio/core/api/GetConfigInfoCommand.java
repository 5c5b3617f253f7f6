/*
 * Requests configuration info with no arguments, letting ConfigInfoHandler parse the reply into a
 * ConfigInfo.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.xml.handler.ConfigInfoHandler;

public class GetConfigInfoCommand extends CommonCommand<ConfigInfo>  {

    public GetConfigInfoCommand() {
        entityHandler = new ConfigInfoHandler();
    }

}
