/*
 * Copies a template owner's user name, user id and email to and from TemplateOwner, field for
 * field in both directions, so a round trip keeps all three.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.TemplateOwner;

import java.util.UUID;

public class TemplateOwnerModel {

    public String email;

    public String userName;
    
    public UUID userId;
    
    public TemplateOwnerModel(TemplateOwner tmplOwner)
    {
        this.userName = tmplOwner.getUserName();
        this.userId = tmplOwner.getUserId();
        this.email = tmplOwner.getEmail();
    }

    public TemplateOwner buildTemplateOwner()
    {
        TemplateOwner to = new TemplateOwner();
        to.setUserName(userName);
        to.setUserId(userId);
        to.setEmail(email);
        return to;
    }
}
