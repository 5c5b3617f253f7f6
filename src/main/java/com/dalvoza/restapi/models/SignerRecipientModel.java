/*
 * Adds the signer's client user id to the name-and-email recipient model and builds recipients of
 * type Signer.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.Recipient;

public class SignerRecipientModel extends NameAndEmailRecipientModel {
    
    public String clientUserId;

    public SignerRecipientModel(Recipient recipient) {
        super(recipient);
        this.clientUserId = recipient.getClientUserId();
    }
    
    /**
     * The parent builds the shared fields first, and the client user id is then set on its result.
     */
    public Recipient buildRecipient() {
        Recipient recipient = super.buildRecipient(Recipient.Type.Signer);
        recipient.setClientUserId(this.clientUserId);
        return recipient;
    }    
}
