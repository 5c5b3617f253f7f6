package com.draderio.core.entity;

import java.io.Serializable;

/**
 * One id and display name from a configuration lookup list (closed statuses, currencies and the
 * like).
 */
public class ConfigProperty implements Serializable {

    private String id;
    private String name;

    public ConfigProperty(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Lists and adapters show this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
