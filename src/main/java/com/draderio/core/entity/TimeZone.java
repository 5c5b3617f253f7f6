package com.draderio.core.entity;

import java.io.Serializable;

/**
 * A time zone offered by the server configuration (not java.util.TimeZone).
 */
public class TimeZone implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Lists and adapters show this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
