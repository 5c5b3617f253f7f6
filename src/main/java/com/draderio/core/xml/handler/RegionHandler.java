/*
 * Maps an XML list of regions into RegionEntity objects. init sets success to true, so Region
 * elements are collected even without a preceding Root. A Root element overrides the flag, and
 * while it is false only Error elements are recorded. The id, name, counts and CanManage flag of
 * each region are copied and appended in document order.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.RegionEntity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler for parsing an XML list of regions into
 * an ArrayListEntity<RegionEntity>
 *
 */
public class RegionHandler extends EntityHandler<ArrayListEntity<RegionEntity>>{

    private ArrayListEntity<RegionEntity> entityList;

    protected boolean success;

    @Override
    public void init() {
        entityList = new ArrayListEntity<RegionEntity>();
        entityList.setErrorMessage(new ErrorMessage());
        // Also resets the flag on each init, so a failed earlier parse does not block the next
        // one.
        success = true;
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts ) throws SAXException {
        if("Root".equals(localName)){
            success = setSuccess(atts);
        }else if(!success && "Error".equals(localName)){
            setError(atts, entityList);
        }else if(success && "Region".equals(localName)){
            RegionEntity region = new RegionEntity();
            region.setRegionId(atts.getValue("RegionId"));
            region.setRegionName(atts.getValue("RegionName"));
            // All four counts pass 0 as the default, and CanManage passes false.
            region.setOfficeCount(getIntegerAttribute(atts, "OfficeCount", 0));
            region.setUserCount(getIntegerAttribute(atts, "UserCount", 0));
            region.setManagerCount(getIntegerAttribute(atts, "ManagerCount", 0));
            region.setAgentCount(getIntegerAttribute(atts, "AgentCount", 0));
            region.setCanManage(getBooleanAttribute(atts, "CanManage", false));
            entityList.add(region);
        }
    }

    @Override
    public ArrayListEntity<RegionEntity> getEntity() {
        return entityList;
    }

}
