/*
 * Requests room creators as a UserArrayList parsed by UserHandler; Status is sent only when the
 * given status is neither null nor empty.
 */
package com.draderio.core.api;

import com.draderio.core.entity.UserArrayList;
import com.draderio.core.xml.handler.UserHandler;

import org.apache.commons.lang.StringUtils;

public class GetRoomCreatorsCommand extends CommonCommand<UserArrayList> {

    public GetRoomCreatorsCommand (String status){
        if (!StringUtils.isEmpty(status))
            requestArguments.put("Status",status);
        entityHandler = new UserHandler();
    }
}
