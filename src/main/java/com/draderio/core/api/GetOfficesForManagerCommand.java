/*
 * Requests offices with no arguments, parsing the list with OfficeHandler into Office entities.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.Office;
import com.draderio.core.xml.handler.OfficeHandler;

public class GetOfficesForManagerCommand extends CommonCommand<ArrayListEntity<Office>> {

    public GetOfficesForManagerCommand(){
        entityHandler = new OfficeHandler();
    }
}
