/*
 * Builds the request body for using a template from an Envelope: the mail text, the status as a
 * string, the template definition's id, one role per recipient and the custom fields.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.CustomField;
import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.Recipient;

import java.util.List;
import java.util.UUID;

public class TemplateRequestModel {
    
    public String emailBlurb;

    public String emailSubject;
    
    public String status;
    
    public UUID templateId;

    public EnvelopeCustomFieldsModel customFields;
    
    public TemplateRoleModel[] templateRoles;
    
    
    public TemplateRequestModel ()
    {

    }

    public TemplateRequestModel(Envelope tmpl) {

        this.emailBlurb = tmpl.getEmailBlurb();
        this.emailSubject = tmpl.getSubject();
        // The status is sent in its toString form, so getStatus must not return null here.
        this.status = tmpl.getStatus().toString();
        this.templateId = tmpl.getEnvelopeTemplateDefinition().getID();
        List<? extends Recipient> recips = tmpl.getRecipients();
        this.templateRoles = new TemplateRoleModel[recips.size()];
        // Roles keep the recipient list order, so recipient i becomes templateRoles[i]; an empty
        // list gives an empty array.
        for(int i = 0; i < recips.size(); i++)
            this.templateRoles[i] = new TemplateRoleModel(recips.get(i)); 
        List<? extends CustomField> custFields = tmpl.getCustomFields();
        this.customFields = new EnvelopeCustomFieldsModel(custFields);
    }
}
