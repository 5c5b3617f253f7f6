package com.draderio.core.entity;

import java.io.Serializable;

/**
 * A template a new room can be created from.
 */
public class RoomTemplateEntity implements Serializable {

    private String id;
    private String name;
    private Side side;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

    /**
     * Lists and adapters show this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
