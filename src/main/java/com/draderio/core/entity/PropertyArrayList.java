/*
 * Holds room properties as a list with an attached error message; getProperty finds an entry by
 * scanning in insertion order.
 */
package com.draderio.core.entity;

import java.util.ArrayList;

public class PropertyArrayList extends ArrayList<Property> implements RoomPropertyList {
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

    @Override
    public Property getProperty(String id) {
        for (Property item : this) {
            if (item.getId().equals(id)) {
                return item;
            }
        }

        return null;
    }
}
