/*
 * Adds templatesUri to the shared envelope fields and converts between an Envelope and this model.
 * The Envelope constructor builds nested recipient, document, custom-field and template models.
 * buildEnvelope restores the ID, email text, dates, status and template definition, but does not
 * copy recipients, documents or custom fields.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.Document;
import com.dalvoza.bizobj.Envelope;
import com.dalvoza.bizobj.TempEnvelope;

import java.util.List;

public class EnvelopeModel extends BaseEnvelopeModel
{
    public String templatesUri;

    public EnvelopeModel() {}

    /**
     * Builds a body that carries only a status and a void reason; every other field keeps its Java
     * default of null or false.
     */
    public EnvelopeModel(Envelope.Status status, String voidedReason) {
        this.status = status;
        this.voidedReason = voidedReason;
    }

    public EnvelopeModel(Envelope env)
    {
        envelopeId = env.getID();
        emailBlurb = env.getEmailBlurb();
        emailSubject = env.getSubject();
        completedDateTime = env.getCompleted();
        createdDateTime = env.getCreated();
        sentDateTime = env.getSent();
        status = env.getStatus();
        recipients = new EnvelopeRecipientsModel(env.getRecipients());

        // getDocuments must return a non-null list. Each document is wrapped in turn, so
        // documents[i] corresponds to docs.get(i).
        List<? extends Document> docs = env.getDocuments();
        documents = new DocumentModel[docs.size()];
        for (int i=0; i<docs.size(); i++)
            documents[i] = new DocumentModel(docs.get(i));

        customFields = new EnvelopeCustomFieldsModel(env.getCustomFields());
        // The template definition is optional and stays null when the envelope has none.
        if (env.getEnvelopeTemplateDefinition() != null)
            envelopeTemplateDefinition = new TemplateDefinitionModel(env.getEnvelopeTemplateDefinition());
    }

    /**
     * Build the envelope object from this model.
     */
    public Envelope buildEnvelope()
    {
        Envelope env = new TempEnvelope();

        env.setID(envelopeId);
        env.setEmailBlurb(emailBlurb);
        env.setSubject(emailSubject);
        env.setCompleted(completedDateTime);
        env.setCreated(createdDateTime);
        env.setSent(sentDateTime);
        env.setStatus(status );
        // The reverse conversion applies the same optional check before building the definition.
        if (envelopeTemplateDefinition != null)
            env.setEnvelopeTemplateDefinition(envelopeTemplateDefinition.buildTemplateDefinition());

        return env;
    }
}
