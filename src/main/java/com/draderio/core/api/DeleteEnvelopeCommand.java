/*
 * Deletes an envelope identified by its id.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class DeleteEnvelopeCommand extends CommonCommand<RootEntity> {

  public DeleteEnvelopeCommand(String envelopeId) {
    requestArguments.put("EnvelopeId", envelopeId);
  }
}
