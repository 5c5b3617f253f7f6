/*
 * Sends the new folder's name as the only request argument, FolderName.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class AddFolderCommand extends CommonCommand<RootEntity> {


    public AddFolderCommand(String newFolderName) {
        requestArguments.put("FolderName",newFolderName);
    }
}
