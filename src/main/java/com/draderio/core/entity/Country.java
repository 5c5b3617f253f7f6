package com.draderio.core.entity;

import java.io.Serializable;

/**
 * A country of the configuration; stateLabel names its subdivisions (e.g. "State", "Province").
 */
public class Country implements Serializable {

    private String id;
    private String name;
    private String stateLabel;

    public Country(String id, String name, String stateLabel) {
        this.id = id;
        this.name = name;
        this.stateLabel = stateLabel;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStateLabel() {
        return stateLabel;
    }

    /**
     * Lists and adapters show this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
