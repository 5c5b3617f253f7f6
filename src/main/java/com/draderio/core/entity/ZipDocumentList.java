/*
 * A list of zip document entities that also counts as an Entity.
 */
package com.draderio.core.entity;

import java.util.List;

public interface ZipDocumentList extends List<ZipDocumentEntity> , Entity {

    @Override
    void setErrorMessage(ErrorMessage errorMessage);

}
