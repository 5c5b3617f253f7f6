package com.dalvoza.restapi;

import com.dalvoza.restapi.models.DocumentModel;

import java.util.UUID;

/**
 * Used for a {@link Gson} parse.
 */
@SuppressWarnings("unused")
class EnvelopeDocumentsModel {
    public UUID envelopeId;
    public DocumentModel[] envelopeDocuments;
}
