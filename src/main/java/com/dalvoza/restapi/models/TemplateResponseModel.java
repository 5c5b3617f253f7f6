/*
 * Converts a template between the Envelope business object and the JSON response model, on top of
 * the envelope fields inherited from BaseEnvelopeModel. The Envelope constructor fills the
 * definition, the mail text, the signing flags, the status, the recipients and the custom fields.
 * buildTemplate turns these back into a TempEnvelope, and it also takes the template id and the
 * documents, which that constructor does not set.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.Document;
import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.TempEnvelope;
import com.dalvoza.bizobj.TemplateDefinition;

import java.util.UUID;

public class TemplateResponseModel extends BaseEnvelopeModel {
    
    public String description;
    
    public String name;
    
    public TemplateOwnerModel owner;
    
    public int pageCount;
    
    public boolean passwordProtected;
    
    public boolean shared;
    
    public String lastModified;
    
    public String lastUsed;
    
    public UUID templateId;
    
    public String uri;
    
    

    public TemplateResponseModel()
    {
        
    }
    
    public TemplateResponseModel(Envelope tmpl) {
    	this.envelopeTemplateDefinition = new TemplateDefinitionModel(tmpl.getEnvelopeTemplateDefinition());
    	this.emailSubject = tmpl.getSubject();
    	this.emailBlurb = tmpl.getEmailBlurb();
    	this.signingLocation = tmpl.getSigningLocation();
    	this.authoritativeCopy = tmpl.isAuthoritativeCopy();
    	this.enforceSignerVisibility = tmpl.isEnforceSignerVisibility();
    	this.enableWetSign = tmpl.isEnableWetSign();
    	this.allowReassign = tmpl.isAllowReassign();
    	this.status = tmpl.getStatus();
    	this.recipients = new EnvelopeRecipientsModel(tmpl.getRecipients());
    	this.customFields = new EnvelopeCustomFieldsModel(tmpl.getCustomFields());
    }

    public Envelope buildTemplate()
    {
    	Envelope t = new TempEnvelope();

    	// The definition and the custom fields are optional and checked for null. Recipients and
    	// documents are used directly, so both must be set before building.
    	if(this.envelopeTemplateDefinition != null){
    	    TemplateDefinition templateDefinition = this.envelopeTemplateDefinition.buildTemplateDefinition();
    	    t.setEnvelopeTemplateDefinition(templateDefinition);
    	}

    	t.setID(this.templateId);
    	t.setSubject(this.emailSubject);
    	t.setEmailBlurb(this.emailBlurb);
    	t.setSigningLocation(this.signingLocation);
    	t.setAuthoritativeCopy(this.authoritativeCopy);
    	t.setEnforceSignerVisibility(this.enforceSignerVisibility);
    	t.setEnableWetSign(this.enableWetSign);
    	t.setAllowReassign(this.allowReassign);
    	t.setRecipients(this.recipients.buildRecipientSetFromTemplate());

        // Each document model supplies its business Document in array order; an empty documents
        // array gives an empty list.
        java.util.ArrayList<Document> docs = new java.util.ArrayList<Document>();

        for(int i = 0; i < this.documents.length; i++)
        {
            docs.add(this.documents[i].getDocument());
        }
        t.setDocuments(docs);

        // Without custom fields, the new envelope's custom fields are left unset rather than set
        // to an empty list.
        if (this.customFields != null) {
            t.setCustomFields(this.customFields.buildCustomFieldList());
        }

        return t;
    }
}
