package com.draderio.core.entity;

import java.io.Serializable;

/**
 * The current value of one list filter or sort order of the profile, under its key.
 */
public class ProfileFilterEntity<T> implements Serializable {

    private String key;
    private T filterValue;

    public ProfileFilterEntity(String key, T filterValue) {
        this.key = key;
        this.filterValue = filterValue;
    }

    public T getFilterValue() {
        return filterValue;
    }

    @SuppressWarnings("unchecked")
    public void setFilterValue(Object filterValue) {
        this.filterValue = (T) filterValue;
    }
}
