/*
 * Requests folders with Shared taken from the flag, which must be non-null; FoldersHandler parses
 * the reply into a FolderArrayList.
 */
package com.draderio.core.api;

import com.draderio.core.entity.FolderArrayList;
import com.draderio.core.xml.handler.FoldersHandler;

public class GetFoldersCommand extends CommonCommand <FolderArrayList> {

    public GetFoldersCommand(Boolean shared) {

        requestArguments.put("Shared", shared.toString());
        entityHandler = new FoldersHandler();
    }

}
