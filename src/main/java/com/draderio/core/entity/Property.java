/*
 * Holds one editable field of a room: its id, current string value, whether it may be changed,
 * whether it is hidden in view mode, optional details, and a config object attached later through
 * setConfig.
 */
package com.draderio.core.entity;

public class Property {
    private String id;
    private boolean canUpdate;
    private boolean hideInViewMode;
    private String value;
    private RoomPropertyConfig config;
    private String details;

    /**
     * Leaves details null; neither constructor sets config, so it stays null until setConfig is
     * called.
     */
    public Property(String id, boolean canUpdate, String value, boolean hideInViewMode) {
        this(id, canUpdate, value, hideInViewMode, null);
    }

    public Property(String id, boolean canUpdate, String value, boolean hideInViewMode, String details) {
        this.id = id;
        this.canUpdate = canUpdate;
        this.value = value;
        this.hideInViewMode = hideInViewMode;
        this.details = details;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isCanUpdate() {
        return canUpdate;
    }

    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public RoomPropertyConfig getConfig() {
        return config;
    }

    public void setConfig(RoomPropertyConfig config) {
        this.config = config;
    }

    /**
     * Details have no setter, so they are fixed at construction.
     */
    public String getDetails() {
        return details;
    }

    public boolean isHideInViewMode() {
        return hideInViewMode;
    }

    public void setHideInViewMode(boolean hideInViewMode) {
        this.hideInViewMode = hideInViewMode;
    }

    /**
     * Includes id, canUpdate, value and config only; details and hideInViewMode do not appear in
     * the text.
     */
    @Override
    public String toString() {
        return "Property{" +
                "id='" + this.id + '\'' +
                ", canUpdate=" + this.canUpdate +
                ", value='" + this.value + '\'' +
                ", config=" + config +
                '}';
    }
}
