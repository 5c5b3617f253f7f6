/*
 * Builds an envelope-sending request in one of two forms, chosen in the constructor. With no
 * roles, only EnvelopeId goes into requestArguments. With roles, the envelope id, user id and
 * roles are kept in fields, and getBody builds the body itself around a Roles block.
 */
package com.draderio.core.api;

import android.content.ContentValues;

import com.draderio.R;
import com.draderio.core.entity.EnvelopeUserEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.xml.handler.EntityHandler;

import java.util.HashMap;
import java.util.Set;

public class SendEnvelopeCommand extends CommonCommand<RootEntity> {

    HashMap<String, EnvelopeUserEntity> roles;
    String envelopeId;
    String userId;

    public SendEnvelopeCommand(String envelopeId, String userId, HashMap<String, EnvelopeUserEntity> roles) {
        super();
        // A null or empty map takes the plain path: the fields stay null and userId is not sent.
        if (roles == null || roles.size() == 0) {
            requestArguments.put("EnvelopeId", envelopeId);
        } else {
            this.envelopeId = envelopeId;
            this.userId = userId;
            this.roles = roles;
        }
    }

    @Override
    public String getBody() {
        // Each map key becomes a role Name paired with that entry's EnvelopeUserId and is wrapped
        // by role_part_request; two roles give two parts between the Roles tags, in HashMap
        // iteration order.
        Set<String> keys = roles.keySet();
        String requestPart = "<Roles>";
        for (String key : keys) {
            ContentValues pairs = new ContentValues();
            pairs.put("Name", key);
            pairs.put("EnvelopeUserId", roles.get(key).getEnvelopeUserId());
            requestPart += context.getString(R.string.role_part_request, EntityHandler.createAttribute(pairs));
        }
        requestPart += "</Roles>";
        // EnvelopeId and UserId become attributes of the outer common_additional_request, with the
        // Roles block passed as its inner part.
        ContentValues pairs = new ContentValues();
        pairs.put("EnvelopeId", envelopeId);
        pairs.put("UserId", userId);
        return context.getString(R.string.common_additional_request, EntityHandler.createAttribute(pairs), requestPart);
    }
}
