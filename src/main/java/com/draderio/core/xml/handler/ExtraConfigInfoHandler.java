/*
 * Reads configuration values from two XML elements into static fields of ConfigInfo rather than
 * into the instance it returns. There is no Root or success check, so matching elements are read
 * wherever they occur, and getEntity returns a ConfigInfo holding only the empty ErrorMessage set
 * in init.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.ErrorMessage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ExtraConfigInfoHandler extends EntityHandler<ConfigInfo> {

    private ConfigInfo configInfo;

    @Override
    public void init() {
        configInfo = new ConfigInfo();
        configInfo.setErrorMessage(new ErrorMessage());
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) throws SAXException {

        if ("DocuSignInfo".equals(localName)) {
            // These are static setters: the values are visible to any code that reads ConfigInfo
            // statically, and a later parse overwrites them, with null when an attribute is
            // absent.
            ConfigInfo.setDSIntegratorKey(atts.getValue("DocuSignIntegratorKey"));
            ConfigInfo.setDSRestUrl(atts.getValue("DocuSignRestUrl"));
        }else if("CloudStorageInfo".equals(localName)){
            ConfigInfo.setDropBoxClientId(atts.getValue("DropBoxClientId"));
            ConfigInfo.setDropBoxClientSecret(atts.getValue("DropBoxClientSecret"));
            ConfigInfo.setSkyDriveClientId(atts.getValue("SkyDriveClientId"));
            ConfigInfo.setSkyDriveClientSecret(atts.getValue("SkyDriveClientSecret"));
            ConfigInfo.setGoogleClientId(atts.getValue("GoogleClientId"));
            ConfigInfo.setGoogleClientSecret(atts.getValue("GoogleClientSecret"));
            ConfigInfo.setBoxClientId(atts.getValue("BoxClientId"));
            ConfigInfo.setBoxClientSecret(atts.getValue("BoxClientSecret"));
        }
    }

    @Override
    public ConfigInfo getEntity() {
        return configInfo;
    }


}
