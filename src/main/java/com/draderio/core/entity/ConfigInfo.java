/*
 * Keeps process-wide configuration in static fields: setters store lists, maps and strings, and
 * getters and lookup helpers read them back. Each lookup walks its list linearly and returns the
 * first match, so that list's setter must run first, because iterating an unset list throws
 * NullPointerException. getYearBuilt instead builds a fresh list on each call from the current
 * calendar year and a string resource. Only errorMessage belongs to an instance, serving the
 * Entity interface; every other value is shared by all callers.
 */
package com.draderio.core.entity;

import com.draderio.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ConfigInfo implements Entity {
    /**
     * Each static field starts null and holds whatever its setter last stored; setters keep the
     * passed reference and getters return it, with no copy made here.
     */
    private static List<ConfigProperty> closedStatuses;
    private static List<ConfigProperty> currencies;
    private static List<ConfigProperty> financingTypes;
    private static List<ConfigProperty> propertyTypes;
    private static List<ConfigProperty> originOfLead;
    private static List<ConfigProperty> specialCircumstances;
    private static List<ConfigProperty> sellerDecisionType;
    private static List<UserEntity> members;

    /**
     * Roles carry a country id and an active flag, which the role lookups below filter on.
     */
    private static List<Role> roles;
    private static List<State> states;
    private static List<Country> countries;
    private static List<TimeZone> timeZones;
    /**
     * Keys map to names; getEnvelopeUserTypeId searches it in reverse, from value to key.
     */
    private static Map<String, String> envelopeUserType;

    private static Map<String, String> envelopeActivityType;
    private static List<String> envelopeUserTypeList;
    private static String supportPhone;
    private static String supportEmail;
    private static String DSIntegratorKey;
    private static String DSRestUrl;
    private static String dropBoxClientId;
    private static String dropBoxClientSecret;
    private static String skyDriveClientId;
    private static String skyDriveClientSecret;
    private static String googleClientId;
    private static String googleClientSecret;
    private static String boxClientId;
    private static String boxClientSecret;
    private static List<RoomPropertySection> roomPropertySections;
    private static List<RoomPropertyConfig> roomProperties;
    private static List<RegionEntity> regions;
    private static List<Office> offices;
    private static List<TaskDateTypes> taskDateTypes;

    /**
     * Boxed like templatesEnabled, so it reads null until its setter runs, and unboxing it before
     * then throws NullPointerException.
     */
    private static Integer maxQueryRowCount;

    private static Boolean templatesEnabled;

    public static List<ConfigProperty> getClosedStatuses() {
        return closedStatuses;
    }

    public static void setClosedStatuses(List<ConfigProperty> closedStatuses) {
        ConfigInfo.closedStatuses = closedStatuses;
    }

    public static List<ConfigProperty> getCurrencies() {
        return currencies;
    }

    public static void setCurrencies(List<ConfigProperty> currencies) {
        ConfigInfo.currencies = currencies;
    }

    public static List<ConfigProperty> getFinancingTypes() {
        return financingTypes;
    }

    public static void setFinancingTypes(List<ConfigProperty> financingTypes) {
        ConfigInfo.financingTypes = financingTypes;
    }

    public static List<ConfigProperty> getPropertyTypes() {
        return propertyTypes;
    }

    public static void setPropertyTypes(List<ConfigProperty> propertyTypes) {
        ConfigInfo.propertyTypes = propertyTypes;
    }

    public static List<ConfigProperty> getOriginOfLead() {
        return originOfLead;
    }

    public static void setOriginOfLead(List<ConfigProperty> originOfLead) {
        ConfigInfo.originOfLead = originOfLead;
    }

    public static List<ConfigProperty> getSpecialCircumstances() {
        return specialCircumstances;
    }

    public static void setSpecialCircumstances(List<ConfigProperty> specialCircumstances) {
        ConfigInfo.specialCircumstances = specialCircumstances;
    }

    public static List<ConfigProperty> getSellerDecisionType() {
        return sellerDecisionType;
    }

    public static void setSellerDecisionType(List<ConfigProperty> sellerDecisionType) {
        ConfigInfo.sellerDecisionType = sellerDecisionType;
    }

    /**
     * Builds a new list on each call: a "-1" entry labelled with the year_built_pre_1900 string,
     * then every year from 1900 through two past the current year, each using the year as both id
     * and label. For current year Y this gives Y - 1896 entries: ids "-1", "1900", "1901" and
     * onward.
     */
    public static List<ConfigProperty> getYearBuilt() {
        ArrayList<ConfigProperty> yearBuilt = new ArrayList<ConfigProperty>();

        Calendar now = Calendar.getInstance();
        now.get(Calendar.YEAR);
        // Needs ProfileEntity.getContext() to be set, because the label is read from a string
        // resource.
        yearBuilt.add(new ConfigProperty("-1", ProfileEntity.getContext().getString(R.string.year_built_pre_1900)));

        for (int i = 1900; i <= now.get(Calendar.YEAR) + 2; i++) {
            yearBuilt.add(new ConfigProperty(String.valueOf(i), String.valueOf(i)));
        }

        return yearBuilt;
    }

    public static List<Role> getRoles() {
        return roles;
    }

    public static void setRoles(List<Role> roles) {
        ConfigInfo.roles = roles;
    }

    /**
     * Returns a new list of roles whose country id equals countryId exactly and that are active;
     * it is empty when none match, and a null countryId matches nothing.
     */
    public static List<Role> getRolesByCountry(String countryId) {
        List<Role> rolesT = new ArrayList<Role>();
        for (Role role : roles) {
            if (role.getCountryId().equals(countryId) && role.isActive())
                rolesT.add(role);
        }
        return rolesT;
    }

    /**
     * Returns null when either id is null or empty or when no role matches both; unlike
     * getRolesByCountry, it can return an inactive role.
     */
    public static Role getRole(String countryId, String roleId) {
        if (!StringUtils.isEmpty(countryId) && !StringUtils.isEmpty(roleId)) {
            for (Role role : roles) {
                if (role.getCountryId().equals(countryId) && role.getId().equals(roleId)) {
                    return role;
                }
            }
        }
        return null;
    }

    public static List<State> getStates() {
        return states;
    }


    public static List<State> getStatesByCountry(String countryId) {
        List<State> statesT = new ArrayList<State>();
        for (State state : states) {
            // Country match ignores case here, unlike getRolesByCountry and getCountryById; a null
            // countryId matches nothing and the result is always a new list.
            if (state.getCountryId().equalsIgnoreCase(countryId)) {
                statesT.add(state);
            }
        }
        return statesT;
    }

    public static void setStates(List<State> states) {
        ConfigInfo.states = states;
    }

    public static List<Country> getCountries() {
        return countries;
    }

    public static void setCountries(List<Country> countries) {
        ConfigInfo.countries = countries;
    }

    /**
     * Returns the first country whose id equals countryId, or null when none match or countryId is
     * null.
     */
    public static Country getCountryById(String countryId) {
        for (Country country : countries) {
            if (country.getId().equals(countryId)) {
                return country;
            }
        }
        return null;
    }

    /**
     * Same linear first-match search over states, returning null on no match.
     */
    public static State getStateById(String stateId) {
        for (State state : states) {
            if (state.getId().equals(stateId)) {
                return state;
            }
        }
        return null;
    }

    public static List<TimeZone> getTimeZones() {
        return timeZones;
    }

    public static void setTimeZones(List<TimeZone> timeZones) {
        ConfigInfo.timeZones = timeZones;
    }

    /**
     * Returns null when no time zone id equals id.
     */
    public static TimeZone getTimeZoneById(String id) {
        for (TimeZone timeZone : timeZones) {
            if (timeZone.getId().equals(id)) {
                return timeZone;
            }
        }
        return null;
    }

    public static Map<String, String> getEnvelopeUserType() {
        return envelopeUserType;
    }

    public static void setEnvelopeUserType(Map<String, String> envelopeUserType) {
        ConfigInfo.envelopeUserType = envelopeUserType;
    }

    public static Map<String, String> getEnvelopeActivityType() {
        return envelopeActivityType;
    }

    public static void setEnvelopeActivityType(Map<String, String> envelopeActivityType) {
        ConfigInfo.envelopeActivityType = envelopeActivityType;
    }

    public static List<String> getEnvelopeUserTypeList() {
        return envelopeUserTypeList;
    }

    public static void setEnvelopeUserTypeList(List<String> envelopeUserTypeList) {
        ConfigInfo.envelopeUserTypeList = envelopeUserTypeList;
    }

    /**
     * Reverse lookup that returns the first key whose value equals name, in the map's own
     * iteration order, so a name stored under several keys resolves to whichever comes first. It
     * returns null for a null or empty name or when nothing matches.
     */
    public static String getEnvelopeUserTypeId(String name){
        if(!StringUtils.isEmpty(name)){
            Collection<String> keys = envelopeUserType.keySet();
            for(String key : keys){
                // Every stored value must be non-null, since equals is called on it.
                String type = envelopeUserType.get(key);
                if(type.equals(name))
                    return key;
            }
        }

        return null;
    }

    public static String getSupportPhone() {
        return supportPhone;
    }

    public static void setSupportPhone(String supportPhone) {
        ConfigInfo.supportPhone = supportPhone;
    }

    public static String getSupportEmail() {
        return supportEmail;
    }

    public static void setSupportEmail(String supportEmail) {
        ConfigInfo.supportEmail = supportEmail;
    }

    public static String getDSIntegratorKey() {
        return DSIntegratorKey;
    }

    public static void setDSIntegratorKey(String DSIntegratorKey) {
        ConfigInfo.DSIntegratorKey = DSIntegratorKey;
    }

    public static String getDSRestUrl() {
        return DSRestUrl;
    }

    public static void setDSRestUrl(String DSRestUrl) {
        ConfigInfo.DSRestUrl = DSRestUrl;
    }

    public static String getDropBoxClientId() {
        return dropBoxClientId;
    }

    public static void setDropBoxClientId(String dropBoxClientId) {
        ConfigInfo.dropBoxClientId = dropBoxClientId;
    }

    public static String getDropBoxClientSecret() {
        return dropBoxClientSecret;
    }

    public static void setDropBoxClientSecret(String dropBoxClientSecret) {
        ConfigInfo.dropBoxClientSecret = dropBoxClientSecret;
    }

    public static String getSkyDriveClientId() {
        return skyDriveClientId;
    }

    public static void setSkyDriveClientId(String skyDriveClientId) {
        ConfigInfo.skyDriveClientId = skyDriveClientId;
    }

    public static String getSkyDriveClientSecret() {
        return skyDriveClientSecret;
    }

    public static void setSkyDriveClientSecret(String skyDriveClientSecret) {
        ConfigInfo.skyDriveClientSecret = skyDriveClientSecret;
    }

    public static String getGoogleClientId() {
        return googleClientId;
    }

    public static void setGoogleClientId(String googleClientId) {
        ConfigInfo.googleClientId = googleClientId;
    }

    public static String getGoogleClientSecret() {
        return googleClientSecret;
    }

    public static void setGoogleClientSecret(String googleClientSecret) {
        ConfigInfo.googleClientSecret = googleClientSecret;
    }

    public static String getBoxClientId() {
        return boxClientId;
    }

    public static void setBoxClientId(String boxClientId) {
        ConfigInfo.boxClientId = boxClientId;
    }

    public static String getBoxClientSecret() {
        return boxClientSecret;
    }

    public static void setBoxClientSecret(String boxClientSecret) {
        ConfigInfo.boxClientSecret = boxClientSecret;
    }

    public static List<RoomPropertySection> getRoomPropertySections() {
        return roomPropertySections;
    }

    public static void setRoomPropertySections(List<RoomPropertySection> roomPropertySections) {
        ConfigInfo.roomPropertySections = roomPropertySections;
    }

    /**
     * Returns the first section with a matching id, or null.
     */
    public static RoomPropertySection getRoomPropertySection(String id) {
        for (RoomPropertySection roomPropertySection : roomPropertySections) {
            if (roomPropertySection.getId().equals(id)) {
                return roomPropertySection;
            }
        }
        return null;
    }

    public static List<RoomPropertyConfig> getRoomProperties() {
        return roomProperties;
    }

    public static void setRoomProperties(List<RoomPropertyConfig> roomProperties) {
        ConfigInfo.roomProperties = roomProperties;
    }

    /**
     * Searches whatever list is passed, not only the stored ones. When nothing matches it returns
     * a new ConfigProperty built from two empty strings instead of null, so callers never get null
     * from this method.
     */
    public static ConfigProperty getConfigPropertyById(List<ConfigProperty> list, String id) {
        for (ConfigProperty property : list) {
            if (property.getId().equals(id))
                return property;
        }
        return new ConfigProperty("", "");
    }

    public static List<RegionEntity> getRegions() {
        return regions;
    }

    public static void setRegions(List<RegionEntity> regions) {
        ConfigInfo.regions = regions;
    }

    public static List<Office> getOffices() {
        return offices;
    }

    public static void setOffices(List<Office> offices) {
        ConfigInfo.offices = offices;
    }

    public static List<UserEntity> getMembers() {
        return members;
    }

    public static void setMembers(List<UserEntity> members) {
        ConfigInfo.members = members;
    }

    public static List<TaskDateTypes> getTaskDateTypes() {
        return taskDateTypes;
    }

    public static void setTaskDateTypes(List<TaskDateTypes> taskDateTypes) {
        ConfigInfo.taskDateTypes = taskDateTypes;
    }

    /**
     * The only per-instance field; it serves the Entity methods below, while every other value is
     * shared statically.
     */
    private ErrorMessage errorMessage;

    /**
     * Returns null for every column.
     */
    @Override
    public String getString(int columnId) {
        return null;
    }

    @Override
    public ErrorMessage getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void setErrorMessage(ErrorMessage errorMessage) {
        this.errorMessage = errorMessage;
    }

    public static Integer getMaxQueryRowCount() {
        return maxQueryRowCount;
    }

    public static void setMaxQueryRowCount(Integer maxQueryRowCount) {
        ConfigInfo.maxQueryRowCount = maxQueryRowCount;
    }

    /**
     * Returns null until setTemplatesEnabled has run.
     */
    public static Boolean getTemplatesEnabled() {
        return templatesEnabled;
    }

    public static void setTemplatesEnabled(Boolean templatesEnabled) {
        ConfigInfo.templatesEnabled = templatesEnabled;
    }
}
