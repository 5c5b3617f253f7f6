/*
 * Sends EnvelopeId, UserId and TypeId as request arguments; no handler is set here, and the result
 * type is RootEntity.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class AddEnvelopeUserCommand extends CommonCommand<RootEntity> {

    public AddEnvelopeUserCommand(String envelopeId, String userId,String typeId) {
        requestArguments.put("EnvelopeId",envelopeId);
        requestArguments.put("UserId",userId);
        requestArguments.put("TypeId",typeId);
    }
}
