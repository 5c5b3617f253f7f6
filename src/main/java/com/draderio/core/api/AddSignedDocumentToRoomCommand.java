/*
 * Files a signed envelope document into a room and adds one signer part per recipient, carrying
 * location, IP address and, when the recipient has a photo ID, the photo itself. The constructor
 * leaves requestArguments empty, so CommonCommand.execute falls through to the getBody override
 * here. That override joins the room attributes and all signer parts into one
 * common_additional_request body.
 */
package com.draderio.core.api;

import android.content.ContentValues;
import android.util.Base64;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.xml.handler.EntityHandler;
import com.draderio.utils.PhoneUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Collection;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;

public class AddSignedDocumentToRoomCommand extends CommonCommand<RootEntity> {

  private final String dsEnvelopeId;
  private final String roomId;
  private final String documentName;
  private final Collection<UserEntity> draderioRecipients;

  public AddSignedDocumentToRoomCommand(String dSenvelopeId, String roomId,
      String documentName, Collection<UserEntity> draderioRecipients) {

    this.dsEnvelopeId = dSenvelopeId;
    this.roomId = roomId;
    this.documentName = documentName;
    this.draderioRecipients = draderioRecipients;
  }

  @Override
  public String getBody() {

    StringBuilder allSignersRequest = new StringBuilder();

    for (final UserEntity recipient : draderioRecipients) {

      // The shared format object is set to UTC on every pass, so its zone stays UTC for any other
      // user of UI.UTC_DATE_TIME_FORMAT.
      DateFormat format = UI.UTC_DATE_TIME_FORMAT;
      format.setTimeZone(TimeZone.getTimeZone("UTC"));

      ContentValues signerAttributes = new ContentValues();
      signerAttributes.put("UserId", recipient.getId());

      // With a photo ID, the location, IP and date come from that record; without one, current
      // device values are sent and no photo fields appear.
      if (recipient.getUserPhotoId() != null) {
        // Starts empty so that a failed read below still yields a Photo attribute, holding an
        // empty Base64 string.
        byte[] bytes = new byte[0];
        InputStream photoStream = null;
        try {
          photoStream =
              context.getContentResolver().openInputStream(recipient.getUserPhotoId().getUri());
          bytes = IOUtils.toByteArray(photoStream);
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          // Runs whether or not the read succeeded; closeQuietly also accepts the null left behind
          // when openInputStream throws.
          IOUtils.closeQuietly(photoStream);
        }
        signerAttributes.put("Latitude",
            String.valueOf(recipient.getUserPhotoId().getPhotoLocation().latitude));
        signerAttributes.put("Longitude",
            String.valueOf(recipient.getUserPhotoId().getPhotoLocation().longitude));
        signerAttributes.put("IPAddress", recipient.getUserPhotoId().getIpAddress());
        signerAttributes.put("PhotoDate", format.format(recipient.getUserPhotoId().getDate()));
        // The file name comes from the user id, e.g. user 42 gives signer_42.jpg.
        signerAttributes.put("PhotoFileName", "signer_" + recipient.getId() + ".jpg");
        signerAttributes.put("Photo", new String(Base64.encode(bytes, Base64.DEFAULT)));
      }
      else {
        signerAttributes.put("Latitude", String.valueOf(PhoneUtils.getLatitude()));
        signerAttributes.put("Longitude", String.valueOf(PhoneUtils.getLongitude()));
        signerAttributes.put("IPAddress", PhoneUtils.getIPAddress(true));
      }

      // Set for every signer in either branch.
      signerAttributes.put("DocuSignUserName", recipient.getDocuSignUserName());

      allSignersRequest.append(
          context.getString(R.string.signer_part_request,
              EntityHandler.createAttribute(signerAttributes)));
    }

    ContentValues requestAttributes = new ContentValues();

    requestAttributes.put("RoomId", roomId);
    requestAttributes.put("DsEnvelopeId", dsEnvelopeId);
    requestAttributes.put("DocumentName", documentName);

    return context.getString(R.string.common_additional_request,
        EntityHandler.createAttribute(requestAttributes), allSignersRequest.toString());
  }

}
