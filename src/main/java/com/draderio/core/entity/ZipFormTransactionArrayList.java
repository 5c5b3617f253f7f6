/*
 * A list of zip form transactions with one error message for the whole list.
 */
package com.draderio.core.entity;

import java.util.ArrayList;

public class ZipFormTransactionArrayList extends ArrayList<ZipFormTransactionEntity> implements ZipFormTransactionList {

    /**
     * Package-private, so classes in this package can also read or set it directly.
     */
    ErrorMessage errorMessage;
    @Override
    public String getString(int columnId) {
        return null;
    }

    @Override public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    @Override public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }
}
