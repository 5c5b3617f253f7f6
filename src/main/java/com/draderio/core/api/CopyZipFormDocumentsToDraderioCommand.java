/*
 * Asks the server to copy zipForm documents into a room, sending one form part per document with
 * its form id, version and hash. The constructor leaves requestArguments empty, so
 * CommonCommand.execute sends the body built by the getBody override below.
 */
package com.draderio.core.api;

import android.content.ContentValues;

import com.draderio.R;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.ZipDocumentEntity;
import com.draderio.core.xml.handler.EntityHandler;

import java.util.Set;

public class CopyZipFormDocumentsToDraderioCommand extends CommonCommand<RootEntity> {

  private String roomId;
  private Set<ZipDocumentEntity> zipDocuments;

  public CopyZipFormDocumentsToDraderioCommand(String roomId, Set<ZipDocumentEntity> zipDocuments){
    this.zipDocuments = zipDocuments;
    this.roomId = roomId;
  }

  @Override
  public String getBody() {

    StringBuilder additionalPart = new StringBuilder();
    // Stays the empty string when the set is empty, and ZipFormTransactionId is still sent in that
    // case.
    String zipFormTransactionId = "";
    for (ZipDocumentEntity zipDocument : zipDocuments) {

      final ContentValues values = new ContentValues();

      values.put("FormId", zipDocument.getFormId());
      values.put("FormVersion", zipDocument.getFormVersion());
      values.put("FormHash", zipDocument.getFormHash());

      additionalPart.append(
          context.getString(R.string.form_part_request,
              EntityHandler.createAttribute(values)));

      // Overwritten on every pass, so the id that is sent belongs to the last document in the
      // set's iteration order.
      zipFormTransactionId = zipDocument.getZipFormTransactionId();
    }

    final ContentValues values = new ContentValues();

    values.put("RoomId", roomId);
    values.put("ZipFormTransactionId", zipFormTransactionId);

    return context.getString(R.string.common_additional_request,
        EntityHandler.createAttribute(values), additionalPart.toString());
  }
}
