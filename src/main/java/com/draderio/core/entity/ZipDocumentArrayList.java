/*
 * A list of zip documents that also carries an error message and a transaction name, both of which
 * apply to the whole list rather than to single entries.
 */
package com.draderio.core.entity;

import java.util.ArrayList;

public class ZipDocumentArrayList extends ArrayList<ZipDocumentEntity> implements ZipDocumentList{

    private ErrorMessage errorMessage;

    private String zipFormTransactionName;

    @Override
    public String getString(int columnId) {
        // Returns null whatever the column id.
        return null;
    }

    @Override
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage  = errorMessage;
    }

    public String getZipFormTransactionName() {
        return zipFormTransactionName;
    }

    public void setZipFormTransactionName(String zipFormTransactionName) {
        this.zipFormTransactionName = zipFormTransactionName;
    }
}
