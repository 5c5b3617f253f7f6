/*
 * Files a signed envelope document into a folder, sending the folder id, envelope id, document
 * name and the recipient's DocuSign user name as plain attributes.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserEntity;

public class AddSignedDocumentToFolderCommand extends CommonCommand<RootEntity> {

  public AddSignedDocumentToFolderCommand(String dSenvelopeId, String folderId,
      String documentName, UserEntity draderioRecipient) {

    requestArguments.put("FolderId", folderId);
    requestArguments.put("DsEnvelopeId", dSenvelopeId);
    requestArguments.put("DocumentName", documentName);
    // The recipient is dereferenced here, so it must not be null.
    requestArguments.put("DocuSignUserName", draderioRecipient.getDocuSignUserName());
  }
}
