/*
 * Adds a file from cloud storage to a folder. The constructor copies the item's name, id, version,
 * provider, size (as a string) and token into request arguments. The public URL is left until
 * asyncCommandArgumentsPrepare, so PublicUrl is missing until that hook runs.
 */
package com.draderio.core.api;

import com.draderio.cloud.CloudStorageItem;
import com.draderio.cloud.ICloudStorage;
import com.draderio.core.entity.RootEntity;

public class AddExternalDocumentToFolderCommand extends CommonCommand<RootEntity> {
    CloudStorageItem cloudStorageItem;
    ICloudStorage cloudStorage;

    public AddExternalDocumentToFolderCommand( String folderId, ICloudStorage cloudStorage,CloudStorageItem cloudStorageItem) {
        this.cloudStorageItem = cloudStorageItem;
        this.cloudStorage = cloudStorage;
        requestArguments.put("FolderId",folderId);
        requestArguments.put("FileName", cloudStorageItem.getFileName());
        requestArguments.put("FileId", cloudStorageItem.getFileId());
        requestArguments.put("FileVersion", cloudStorageItem.getVersion());
        requestArguments.put("ProviderName", cloudStorageItem.getProvider());
        requestArguments.put("FileSize", String.valueOf(cloudStorageItem.getSize()));
        requestArguments.put("AccessToken", cloudStorageItem.getToken());
    }

    @Override
    public void asyncCommandArgumentsPrepare() {
        cloudStorageItem.setUrl(cloudStorage.getFileUrl(cloudStorageItem));
        addRequestParam("PublicUrl",cloudStorageItem.getUrl());
    }
}
