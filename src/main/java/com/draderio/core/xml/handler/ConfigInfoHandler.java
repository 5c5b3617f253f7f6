/*
 * Builds the app's configuration from an XML response, acting on SAX start-element events only. A
 * Root element's attributes decide the success flag. While it is false, Error elements fill the
 * error message on the ConfigInfo instance. While it is true, a ConfigInfo element resets the
 * lookup collections, and each following child element appends one entry. Those collections and
 * the scalar settings are written through static members of the ConfigInfo class, not through the
 * instance getEntity returns, so they are shared process-wide and replaced by the next parse.
 * Elements are matched on the second SAX argument, the local name.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.ConfigProperty;
import com.draderio.core.entity.Country;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.LookUpType;
import com.draderio.core.entity.PropertyType;
import com.draderio.core.entity.Role;
import com.draderio.core.entity.RoomPropertyConfig;
import com.draderio.core.entity.RoomPropertySection;
import com.draderio.core.entity.State;
import com.draderio.core.entity.TaskDateTypes;
import com.draderio.core.entity.TimeZone;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ConfigInfoHandler extends EntityHandler<ConfigInfo>{
    /**
     * Starts false as the Java default, so no data element is read until a Root element turns it
     * on; an Error element seen before Root is still handled.
     */
    protected boolean success;
    /**
     * The instance getEntity returns; here only init and setError touch it.
     */
    private ConfigInfo configInfo;

    @Override
    public void init() {
        // Only the instance is recreated; the static settings from an earlier parse stay in place
        // until a ConfigInfo element replaces them.
        configInfo = new ConfigInfo();
        configInfo.setErrorMessage(new ErrorMessage());
    }

    @Override
    public void startElement(String uri, String qName, String name, Attributes attributes) throws SAXException {
        if ("Root".equals(qName)) {
            success = setSuccess(attributes);
        } else if (!success && "Error".equals(qName)) {
            setError(attributes, configInfo);
        } else  if (success && "ConfigInfo".equals(qName)) {
            // The ConfigInfo element must come before its children: it replaces every collection
            // with an empty one, so entries appended earlier are discarded. Without it, child
            // elements add to whatever collections the class already holds.
            ConfigInfo.setTemplatesEnabled(getBooleanAttribute(attributes, "RoomTemplatesEnabled", false));
            ConfigInfo.setSupportEmail(attributes.getValue("SupportEmail"));
            ConfigInfo.setSupportPhone(attributes.getValue("SupportPhone"));
            // 100 is passed as the default for a missing row count.
            ConfigInfo.setMaxQueryRowCount(getIntegerAttribute(attributes, "MaxQueryRowCount", 100));
            ConfigInfo.setStates(new ArrayList<State>());
            ConfigInfo.setRoles(new ArrayList<Role>());
            ConfigInfo.setCountries(new ArrayList<Country>());
            ConfigInfo.setTimeZones(new ArrayList<TimeZone>());
            ConfigInfo.setEnvelopeActivityType(new HashMap<String, String>());
            ConfigInfo.setEnvelopeUserType(new HashMap<String, String>());
            ConfigInfo.setEnvelopeUserTypeList(new ArrayList<String>());
            ConfigInfo.setClosedStatuses(new ArrayList<ConfigProperty>());
            ConfigInfo.setRoomPropertySections(new ArrayList<RoomPropertySection>());
            ConfigInfo.setRoomProperties(new ArrayList<RoomPropertyConfig>());
            ConfigInfo.setCurrencies(new ArrayList<ConfigProperty>());
            ConfigInfo.setFinancingTypes(new ArrayList<ConfigProperty>());
            ConfigInfo.setPropertyTypes(new ArrayList<ConfigProperty>());
            ConfigInfo.setOriginOfLead(new ArrayList<ConfigProperty>());
            ConfigInfo.setSpecialCircumstances(new ArrayList<ConfigProperty>());
            ConfigInfo.setSellerDecisionType(new ArrayList<ConfigProperty>());
            ConfigInfo.setTaskDateTypes(new ArrayList<TaskDateTypes>());
        } else  if (success && "Country".equals(qName)) {
            // Missing attributes reach the Country as null, since SAX getValue returns null for an
            // absent attribute.
            Country country = new Country(
                    attributes.getValue("Id"),
                    attributes.getValue("Name"),
                    attributes.getValue("StateLabel"));
            ConfigInfo.getCountries().add(country);
        } else  if (success && "State".equals(qName)) {
            final State state = new State();
            state.setId(attributes.getValue("Id"));
            state.setName(attributes.getValue("Name"));
            state.setCode(attributes.getValue("Code"));
            state.setCountryId(attributes.getValue("CountryId"));
            ConfigInfo.getStates().add(state);
        } else  if (success && "TimeZone".equals(qName)) {
            final TimeZone timeZone = new TimeZone();
            timeZone.setId(attributes.getValue("Id"));
            timeZone.setName(attributes.getValue("Name"));
            ConfigInfo.getTimeZones().add(timeZone);
        } else  if (success && "EnvelopeUserType".equals(qName)) {
            // Id maps to Name, while the list keeps names in document order. A repeated Id
            // overwrites the map entry but adds a second name to the list; two entries with the
            // same Id leave one map entry and two list items.
            ConfigInfo.getEnvelopeUserType().put(attributes.getValue("Id"), attributes.getValue("Name"));
            ConfigInfo.getEnvelopeUserTypeList().add(attributes.getValue("Name"));
        } else  if (success && "EnvelopeActivityType".equals(qName)) {
            // Only the map is kept for activity types; there is no matching name list.
            ConfigInfo.getEnvelopeActivityType().put(attributes.getValue("Id"), attributes.getValue("Name"));
        } else if (success && "ClosedStatus".equals(qName)){
            ConfigInfo.getClosedStatuses().add(new ConfigProperty(attributes.getValue("Id"),
                    attributes.getValue("Name")));
        } else  if (success && "TaskDateTypes".equals(qName)) {
            TaskDateTypes taskDateTypes = new TaskDateTypes();
            taskDateTypes.setId(attributes.getValue("Id"));
            taskDateTypes.setName(attributes.getValue("Name"));
            // Each of the four availability flags passes false as its default.
            taskDateTypes.setAvailableForTaskTemplateDueDate(getBooleanAttribute(attributes, "AvailableForTaskTemplateDueDate", false));
            taskDateTypes.setAvailableForReminderTemplateDate(getBooleanAttribute(attributes, "AvailableForReminderTemplateDate", false));
            taskDateTypes.setAvailableForTaskDueDate(getBooleanAttribute(attributes, "AvailableForTaskDueDate", false));
            taskDateTypes.setAvailableForReminderDate(getBooleanAttribute(attributes, "AvailableForReminderDate", false));
            ConfigInfo.getTaskDateTypes().add(taskDateTypes);
        } else  if (success && "Role".equals(qName)) {
            Role role = new Role();
            role.setId(attributes.getValue("Id"));
            role.setName(attributes.getValue("Name"));
            role.setCountryId(attributes.getValue("CountryId"));
            // IsActive passes false as its default, so a role without it is treated as inactive.
            role.setActive(getBooleanAttribute(attributes, "IsActive", false));
            ConfigInfo.getRoles().add(role);
        } else if (success && "RoomPropertySection".equals(qName)){
            RoomPropertySection roomPropertySection = new RoomPropertySection();
            roomPropertySection.setId(attributes.getValue("Id"));
            roomPropertySection.setLabel(attributes.getValue("Label"));
            ConfigInfo.getRoomPropertySections().add(roomPropertySection);
        } else if (success && "RoomProperty".equals(qName)){
            RoomPropertyConfig roomPropertyConfig = new RoomPropertyConfig();
            roomPropertyConfig.setId(attributes.getValue("Id"));
            roomPropertyConfig.setSectionId(attributes.getValue("SectionId"));
            roomPropertyConfig.setLabel(attributes.getValue("Label"));
            // valueOf throws when Type is missing or unknown. That RoomProperty is then skipped,
            // so it is never added.
            try {
                roomPropertyConfig.setType(PropertyType.valueOf(attributes.getValue("Type")));
            } catch (RuntimeException e) {
                return;
            }
            String value = attributes.getValue("LookupType");
            try {
                // A blank or missing LookupType is stored as null and the property is kept. A
                // value that names no LookUpType constant makes valueOf throw, and the whole
                // property is dropped before it is added.
                roomPropertyConfig.setLookupType(StringUtils.isBlank(value) ? null : LookUpType.valueOf(value));
            } catch (Throwable e) {
                return;
            }
            // MaxLength passes null as its default, so a missing attribute need not become a
            // number. CanBeEmpty is the only flag here whose default is true.
            roomPropertyConfig.setMaxLength(getIntegerAttribute(attributes, "MaxLength", null));
            roomPropertyConfig.setCanBeEmpty(getBooleanAttribute(attributes, "CanBeEmpty", true));
            roomPropertyConfig.setRequestedOnCreate(getBooleanAttribute(attributes, "IsRequestedOnCreate", false));
            roomPropertyConfig.setRequiredOnCreate(getBooleanAttribute(attributes, "IsRequiredOnCreate", false));
            ConfigInfo.getRoomProperties().add(roomPropertyConfig);
        } else if (success && "Currency".equals(qName)){
            // The six element kinds from here on share one shape: Id and Name become a
            // ConfigProperty appended to the matching list; any other element falls through
            // unhandled.
            ConfigInfo.getCurrencies().add(new ConfigProperty(attributes.getValue("Id"), attributes.getValue("Name")));
        } else if (success && "FinancingType".equals(qName)){
            ConfigInfo.getFinancingTypes().add(new ConfigProperty(attributes.getValue("Id"), attributes.getValue("Name")));
        } else if (success && "PropertyType".equals(qName)){
            ConfigInfo.getPropertyTypes().add(new ConfigProperty(attributes.getValue("Id"), attributes.getValue("Name")));
        } else if (success && "OriginOfLead".equals(qName)){
            ConfigInfo.getOriginOfLead().add(new ConfigProperty(attributes.getValue("Id"), attributes.getValue("Name")));
        } else if (success && "SpecialCircumstance".equals(qName)){
            ConfigInfo.getSpecialCircumstances().add(new ConfigProperty(attributes.getValue("Id"), attributes.getValue("Name")));
        } else if (success && "SellerDecisionType".equals(qName)){
            ConfigInfo.getSellerDecisionType().add(new ConfigProperty(attributes.getValue("Id"), attributes.getValue("Name")));
        }
    }

    @Override
    public ConfigInfo getEntity() {
        // Callers read the error message from this instance, but the parsed settings from
        // ConfigInfo's static getters.
        return configInfo;
    }
}
