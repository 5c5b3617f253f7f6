/*
 * Mutable bean for one document of an envelope, holding its ids, name, owner, thumbnail URL,
 * position and a pre-tagged flag. It is Serializable, so any field added later must also be
 * serializable or transient, or serialization will fail.
 */
package com.draderio.core.entity;

import java.io.Serializable;

/**
 * A document of an envelope, in its position.
 */
public class EnvelopeDocumentEntity implements Serializable {

    private String envelopeDocumentId;
    private String documentId;
    private String documentName;
    /**
     * This is an Integer rather than an int, so it is null until set, and unboxing it into an int
     * would then throw NullPointerException.
     */
    private Integer position;
    private String ownerName;
    private String thumbnailUrl;
    /**
     * A primitive, so it reads false on any instance where setPreTagged was never called.
     */
    private boolean preTagged;

    public void setEnvelopeDocumentId(String envelopeDocumentId) {
        this.envelopeDocumentId = envelopeDocumentId;
    }

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public boolean isPreTagged() {
        return preTagged;
    }

    public void setPreTagged(boolean preTagged) {
        this.preTagged = preTagged;
    }
}
