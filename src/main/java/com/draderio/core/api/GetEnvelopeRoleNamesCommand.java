/*
 * Asks for role names by envelope and user, taking both ids from the given entities, which must be
 * non-null; no handler is set.
 */
package com.draderio.core.api;

import com.draderio.core.entity.EnvelopeEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserEntity;

public class GetEnvelopeRoleNamesCommand extends CommonCommand<RootEntity> {

    public GetEnvelopeRoleNamesCommand(EnvelopeEntity envelope, UserEntity user) {
        requestArguments.put("EnvelopeId", envelope.getId());
        requestArguments.put("UserId", user.getId());
    }
}
