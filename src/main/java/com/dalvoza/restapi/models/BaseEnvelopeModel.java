/*
 * Declares the envelope fields shared by envelope-shaped models as public fields for JSON mapping,
 * with no behavior of its own. EnvelopeModel extends it and fills or reads these fields when
 * converting to and from Envelope objects.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.Envelope;

import java.util.Date;
import java.util.UUID;

// Supports compact serialization of the object graph
public abstract class BaseEnvelopeModel
{
	public boolean allowReassign;
	public boolean asynchronous;
	public boolean authoritativeCopy;
	public String certificateUri;
	public Date completedDateTime;
	public Date createdDateTime;
	public String customFieldsUri;
	public Date declinedDateTime;
	public Date deletedDateTime;
	public Date deliveredDateTime;
	/**
	 * Documents, recipients, custom fields and the template definition are nested models, so a
	 * single parse yields the whole envelope graph.
	 */
	public DocumentModel[] documents;
	public String documentsCombinedUri;
	public String documentsUri;
	public String emailBlurb;
	public String emailSubject;
	public boolean enableWetSign;
	public boolean enforceSignerVisibility;
	public UUID envelopeId;
	public TemplateDefinitionModel envelopeTemplateDefinition;
	public String envelopeUri;
	public String notificationUri;
	public EnvelopeRecipientsModel recipients;
	public String recipientsUri;
	public Date sentDateTime;
	public String signingLocation;
	/**
	 * Status is mapped straight onto the Envelope.Status enum rather than kept as text.
	 */
	public Envelope.Status status;
	public Date statusChangedDateTime;
	public EnvelopeCustomFieldsModel customFields;
	public Date voidedDateTime;
	public String voidedReason;
}
