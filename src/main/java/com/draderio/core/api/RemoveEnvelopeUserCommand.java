/*
 * Sends an envelope id and a user id; it sets no entityHandler and is typed to RootEntity.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class RemoveEnvelopeUserCommand extends CommonCommand<RootEntity> {

    public RemoveEnvelopeUserCommand(String envelopeId, String userId) {
        requestArguments.put("EnvelopeId", envelopeId);
        requestArguments.put("UserId", userId);
    }
}
