/*
 * Deletes a folder identified by its id.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class DeleteFolderCommand extends CommonCommand<RootEntity> {

  public DeleteFolderCommand(String folderId) {
    requestArguments.put("FolderId", folderId);
  }

}
