/*
 * Describes one template role for a request, taking its id, role name, email and name from a
 * Recipient.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.Recipient;

public class TemplateRoleModel {

    public String email;

    public String name;

    public String inPersonSignerName;

    public String recipientId;

    public String roleName;

    public TemplateRoleModel()
    {

    }

    public TemplateRoleModel(Recipient r)
    {
        this.recipientId = r.getRecipientId();
        this.roleName = r.getRoleName();

        // For an in-person signer, email and name come from the host, and the signer's own name
        // goes to inPersonSignerName; every other type uses the recipient's own email and name.
        if (r.getType() == Recipient.Type.InPersonSigner)
        {
            this.email = r.getHostEmail();
            this.name = r.getHostName();
            this.inPersonSignerName = r.getName();
        }
        else
        {
            this.email = r.getEmail();
            this.name = r.getName();
        }
    }
}
