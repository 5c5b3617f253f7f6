/*
 * Holds the id and display label of one room property section as a serializable bean with plain
 * getters and setters and no checks.
 */
package com.draderio.core.entity;

import java.io.Serializable;

/**
 * A titled group of room properties.
 */
public class RoomPropertySection implements Serializable {

    private String id;
    private String label;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
