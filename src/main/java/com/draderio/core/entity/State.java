package com.draderio.core.entity;

import com.draderio.R;

import java.io.Serializable;

/**
 * A state (or province) of a country. The static helpers build the texts shown for the state
 * field from the country's own label; with no country the label of "US" is used, the country the
 * state list starts with.
 */
public class State implements Serializable {

    private String id;
    private String name;
    private String code;
    private String countryId;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    /**
     * Lists and adapters show this text.
     */
    @Override
    public String toString() {
        return name;
    }

    public static String getStateLabel(Country country) {
        if (country == null) {
            country = ConfigInfo.getCountryById("US");
        }
        return country == null ? "" : country.getStateLabel();
    }

    /**
     * For example "Select State".
     */
    public static String getSelectStateText(Country country) {
        return ProfileEntity.getContext().getString(R.string.select) + " " + getStateLabel(country);
    }

    /**
     * For example "State (required)".
     */
    public static String getStateRequiredText(Country country) {
        return String.format("%s (%s)", getStateLabel(country), ProfileEntity.getContext().getString(R.string.required));
    }
}
