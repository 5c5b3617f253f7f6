/*
 * Uploads a local file into a folder: the constructor stores the file as requestFile, and getPath
 * fills the add_document_to_folder resource with the session id, the folder id and the URL-encoded
 * attachment name.
 */
package com.draderio.core.api;

import com.draderio.R;
import com.draderio.core.entity.RootEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AddDocumentToFolderCommand extends CommonCommand<RootEntity> {

    private final String folderId;
    private final String attachmentName;

    public AddDocumentToFolderCommand(File attachment, String attachmentName, String folderId) {
        requestFile=attachment;
        this.attachmentName = attachmentName;
        this.folderId = folderId;
    }

    @Override
    public String getPath() {
        try {
            return context.getString(R.string.add_document_to_folder,sessionId,folderId, URLEncoder.encode(attachmentName, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
