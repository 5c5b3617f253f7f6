/*
 * Minimal Entity for subclasses to extend: it stores one ErrorMessage through its getter and
 * setter, and getString returns null for every column.
 */
package com.draderio.core.entity;

public class BaseEntity implements Entity {

    private ErrorMessage errorMessage;

    @Override
    public String getString(int columnId) {
        return null;
    }

    @Override
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }
}
