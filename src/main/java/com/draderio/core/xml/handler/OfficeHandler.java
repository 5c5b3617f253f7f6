/*
 * Maps an XML list of offices into Office entities. Unlike handlers that leave success false, init
 * sets it true, so Office elements are read even if no Root precedes them. A Root element then
 * replaces the flag with its own result, and a failed result routes only Error elements to the
 * list. The id, region, address, phone and count attributes of each Office element are copied onto
 * a new Office, which is appended in document order.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.Office;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler for parsing an XML list of Offices into
 * an ArrayListEntity<Office>
 *
 */
public class OfficeHandler extends EntityHandler<ArrayListEntity<Office>>{

    private ArrayListEntity<Office> entityList;

    protected boolean success;

    @Override
    public void init() {
        entityList = new ArrayListEntity<Office>();
        entityList.setErrorMessage(new ErrorMessage());
        // Setting the flag to true here means a response without a Root is treated as successful;
        // it also resets the flag when the handler is reused for another parse.
        success=true;
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts ) throws SAXException {

        if("Root".equals(localName)){
            success = setSuccess(atts);
        }else if(!success && "Error".equals(localName)){
            setError(atts, entityList);
        }else if(success && "Office".equals(localName)){

            String officeId = atts.getValue("OfficeId");
            String officeName = atts.getValue("OfficeName");
            String regionId = atts.getValue("RegionId");
            String regionName = atts.getValue("RegionName");

            String address1 = atts.getValue("Address1");
            String address2 = atts.getValue("Address2");
            String city = atts.getValue("City");
            String stateId = atts.getValue("StateId");
            String postalCode = atts.getValue("PostalCode");
            String countryId = atts.getValue("CountryId");
            String timeZoneId = atts.getValue("TimeZoneId");
            String phone = atts.getValue("Phone");
            // The manager and agent counts are read with 0 passed as the default.
            int managerCount = getIntegerAttribute(atts, "ManagerCount", 0);
            int agentCount = getIntegerAttribute(atts, "AgentCount", 0);


            Office office = new Office();
            office.setOfficeId(officeId);
            office.setOfficeName(officeName);
            office.setRegionId(regionId);
            office.setRegionName(regionName);
            office.setAddress1(address1);
            office.setAddress2(address2);
            office.setCity(city);
            office.setStateId(stateId);
            office.setPostalCode(postalCode);
            office.setCountryId(countryId);
            office.setTimeZoneId(timeZoneId);
            office.setPhone(phone);
            office.setAgentCount(agentCount);
            office.setManagerCount(managerCount);
            // CompanyId, UserCount and CanManage are read inline rather than into locals, with 0
            // and false passed as defaults.
            office.setCompanyId(atts.getValue("CompanyId"));
            office.setUserCount(getIntegerAttribute(atts, "UserCount", 0));
            office.setCanManage(getBooleanAttribute(atts, "CanManage", false));

            entityList.add(office);

        }
    }

    @Override
    public ArrayListEntity<Office> getEntity() {
        return entityList;
    }

}
