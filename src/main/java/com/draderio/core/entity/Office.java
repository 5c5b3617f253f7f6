/*
 * Mutable bean for one company office, holding ids and names for the office and its region, a
 * postal address, time zone, phone, counts, company id and a canManage flag. Apart from the office
 * id and name it exposes only setters. toString returns officeName, so an ArrayAdapter shows the
 * office name in lists.
 */
package com.draderio.core.entity;

import java.io.Serializable;

/**
 * An office of the company with its region, address and counts.
 */
public class Office implements Serializable {

    private String officeId;
    private String officeName;
    private String regionId;
    private String regionName;
    private String address1;
    private String address2;
    private String city;
    private String stateId;
    private String postalCode;
    private String countryId;
    private String timeZoneId;
    private String phone;
    /**
     * agentCount and managerCount are primitives and read 0 when never set. userCount is an
     * Integer and stays null instead, so only userCount can tell "unknown" apart from zero.
     */
    private int agentCount;
    private int managerCount;
    private String companyId;
    private Integer userCount;
    /**
     * A primitive that reads false until setCanManage(true) is called.
     */
    private boolean canManage;

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAgentCount(int agentCount) {
        this.agentCount = agentCount;
    }

    public void setManagerCount(int managerCount) {
        this.managerCount = managerCount;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setUserCount(Integer userCount) {
        this.userCount = userCount;
    }

    public void setCanManage(boolean canManage) {
        this.canManage = canManage;
    }

    /**
     * Lists and adapters show this text.
     */
    @Override
    public String toString() {
        // Returns null when officeName was never set.
        return officeName;
    }
}
