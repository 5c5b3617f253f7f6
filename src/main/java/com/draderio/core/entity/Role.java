package com.draderio.core.entity;

import java.io.Serializable;

/**
 * A room role of one country. Two roles are equal when their ids are, so a role read with a user
 * matches the same role of the configuration lists.
 */
public class Role implements Serializable {

    private String id;
    private String name;
    private String countryId;
    private boolean active;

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

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Lists and adapters show this text.
     */
    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Role && id != null && id.equals(((Role) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
