/*
 * Creates a signing envelope in a room, with a name and an email subject.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class CreateEnvelopeCommand extends CommonCommand<RootEntity> {

  public CreateEnvelopeCommand(String roomId, String envelopeName, String emailSubject) {
    requestArguments.put("RoomId", roomId);
    requestArguments.put("EnvelopeName", envelopeName);
    requestArguments.put("EmailSubject", emailSubject);
  }
}
