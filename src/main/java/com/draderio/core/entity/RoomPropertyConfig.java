/*
 * Mutable bean that describes how one room property is configured: its section, label, value type,
 * lookup type, an optional maximum length and three flags. It holds no logic, so callers read
 * these values to build and check room fields.
 */
package com.draderio.core.entity;

import java.io.Serializable;

/**
 * Configuration of one room property: its section, label, value type, lookup list, length limit
 * and whether it is asked for or required when a room is created.
 */
public class RoomPropertyConfig implements Serializable {

    private String id;
    private String sectionId;
    private String label;
    private PropertyType type;
    private LookUpType lookupType;
    /**
     * This is an Integer, so it is null when no limit was set, and unboxing it then throws
     * NullPointerException.
     */
    private Integer maxLength;
    /**
     * All three flags are primitives that default to false. A config whose flags were never set
     * therefore reports that the property cannot be empty and is neither requested nor required on
     * create.
     */
    private boolean canBeEmpty;
    private boolean requestedOnCreate;
    private boolean requiredOnCreate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public PropertyType getType() {
        return type;
    }

    public void setType(PropertyType type) {
        this.type = type;
    }

    public LookUpType getLookupType() {
        return lookupType;
    }

    public void setLookupType(LookUpType lookupType) {
        this.lookupType = lookupType;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(Integer maxLength) {
        this.maxLength = maxLength;
    }

    public boolean isCanBeEmpty() {
        return canBeEmpty;
    }

    public void setCanBeEmpty(boolean canBeEmpty) {
        this.canBeEmpty = canBeEmpty;
    }

    public boolean isRequestedOnCreate() {
        return requestedOnCreate;
    }

    public void setRequestedOnCreate(boolean requestedOnCreate) {
        this.requestedOnCreate = requestedOnCreate;
    }

    public boolean isRequiredOnCreate() {
        return requiredOnCreate;
    }

    public void setRequiredOnCreate(boolean requiredOnCreate) {
        this.requiredOnCreate = requiredOnCreate;
    }
}
