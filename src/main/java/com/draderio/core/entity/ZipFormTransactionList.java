/*
 * A list of zip form transaction entities that also counts as an Entity.
 */
package com.draderio.core.entity;

import java.util.List;

public interface ZipFormTransactionList extends List<ZipFormTransactionEntity>, Entity {

    @Override
    void setErrorMessage(ErrorMessage errorMessage);

}
