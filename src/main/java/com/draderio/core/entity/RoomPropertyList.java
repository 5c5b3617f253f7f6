/*
 * A list of Property items, with lookup by name and an error slot.
 */
package com.draderio.core.entity;

import java.util.List;

public interface RoomPropertyList extends List<Property>, Entity {
    public Property getProperty(String name);

    public void setErrorMessage(ErrorMessage errorMessage);
}
