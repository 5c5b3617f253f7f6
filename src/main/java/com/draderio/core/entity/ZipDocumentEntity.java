/*
 * Describes one zip document: its name, transaction id, form id, version, hash and status. The
 * constructor sets all six values, and every one can be changed later through its setter.
 */
package com.draderio.core.entity;

public class ZipDocumentEntity implements Entity {

    /**
     * The constructor does not set this; it stays null until setErrorMessage is called.
     */
    private ErrorMessage errorMessage;

    private String name;
    private String zipFormTransactionId;
    private String formId;
    private String formVersion;
    private String formHash;
    /**
     * Stored as a plain string; nothing here checks it against ZipFormDraderioStatus.
     */
    private String draderioStatus;

    public ZipDocumentEntity(String name, String zipFormTransactionId, String formId, String formVersion, String formHash, String draderioStatus ){
        this.name = name;
        this.zipFormTransactionId = zipFormTransactionId;
        this.formId = formId;
        this.formVersion = formVersion;
        this.formHash = formHash;
        this.draderioStatus = draderioStatus;
    }

    @Override
    public String getString(int columnId) {
        // Returns null whatever the column id.
        return null;
    }

    @Override public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    @Override public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage  = errorMessage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZipFormTransactionId() {
        return zipFormTransactionId;
    }

    public void setZipFormTransactionId(String zipFormTransactionId) {
        this.zipFormTransactionId = zipFormTransactionId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFormVersion() {
        return formVersion;
    }

    public void setFormVersion(String formVersion) {
        this.formVersion = formVersion;
    }

    public String getFormHash() {
        return formHash;
    }

    public void setFormHash(String formHash) {
        this.formHash = formHash;
    }

    public String getDraderioStatus() {
        return draderioStatus;
    }

    public void setDraderioStatus(String draderioStatus) {
        this.draderioStatus = draderioStatus;
    }
}
