/*
 * Contract for a cloud storage provider: list a folder through an asynchronous callback, resolve
 * item URLs, link and unlink an account, and report a root path and a title.
 */
package com.draderio.cloud;

import com.draderio.fragments.OnCallBackImpl;

public interface ICloudStorage {
    String DROP_BOX_PROVIDER = "DropBox";
    String BOX_PROVIDER = "Box";
    String SKY_DRIVE_PROVIDER = "SkyDrv";
    String GOOGLE_DRIVE_PROVIDER = "googldrv";

    boolean isAuth();

    void getFiles(String dir, final OnCallBackImpl onCallBack);

    String getFileUrl(CloudStorageItem item);

    void link();

    void unlink();

    int getDialogTitle();

    String getRootPath();
}
