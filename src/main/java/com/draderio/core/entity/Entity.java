package com.draderio.core.entity;

import java.io.Serializable;

public interface Entity extends Serializable {

    /**
     * Gets the error message.
     *
     * @return Error message.
     */
    ErrorMessage getErrorMessage();

    /**
     * Sets the error message.
     *
     * @param errorMessage Error message.
     */
    void setErrorMessage(ErrorMessage errorMessage);

    /**
     * Text for one display column by id; the list classes return null for every id.
     */
    String getString(int columnId);
}
