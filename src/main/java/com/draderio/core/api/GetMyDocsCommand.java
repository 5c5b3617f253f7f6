/*
 * Requests a page of documents matching a filter, sorted by DocumentName and parsed by
 * DocumentHandler. The page size comes from ConfigInfo's maximum query row count, and shared and
 * startNum must be non-null.
 */
package com.draderio.core.api;

import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.xml.handler.DocumentHandler;

public class GetMyDocsCommand extends CommonCommand<DocumentArrayList>{

    public GetMyDocsCommand(String finder, Integer startNum, Boolean shared){

        requestArguments.put("Shared", shared.toString());
        requestArguments.put("FirstRow", startNum.toString());
        requestArguments.put("RowCount", ConfigInfo.getMaxQueryRowCount().toString());
        requestArguments.put("Filter", finder);
        requestArguments.put("SortBy", "DocumentName");

        entityHandler = new DocumentHandler();

    }
}
