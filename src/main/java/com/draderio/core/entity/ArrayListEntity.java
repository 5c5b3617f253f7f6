package com.draderio.core.entity;

import java.util.ArrayList;

/**
 * A list reply: the items plus the reply's error message, and the Root Code and Message some
 * replies carry. Subclasses add sorting and filtering.
 */
public class ArrayListEntity<T> extends ArrayList<T> implements Entity {

    private ErrorMessage errorMessage;
    private String code;
    private String message;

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

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
