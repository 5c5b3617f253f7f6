/*
 * Reads the e-signature account details from an XML response into a DocuSignInfo and also attaches
 * that object to the current user held by the UserData singleton.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.UserData;
import com.draderio.core.entity.DocuSignInfo;
import com.draderio.core.entity.ErrorMessage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DocuSignInfoHandler extends EntityHandler<DocuSignInfo> {

    protected boolean success;

    private DocuSignInfo docuSignInfo;

    @Override
    public void init() {
        docuSignInfo = new DocuSignInfo();
        docuSignInfo.setErrorMessage(new ErrorMessage());
        // Unlike the other handlers, success starts true, so a DocuSignInfo element is read even
        // without a Root element, and Error elements are recorded only after Root reports failure.
        success = true;
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
        if ("Root".equals(localName)) {
            success = setSuccess(attributes);
        } else if (!success && "Error".equals(localName)) {
            super.setError(attributes, docuSignInfo);
        } else if (success && "DocuSignInfo".equals(localName)) {
            final String email = attributes.getValue("Email");
            final String encryptedPass = attributes.getValue("EncryptedPassword");
            final String accountId = attributes.getValue("AccountId");
            final String userId = attributes.getValue("UserId");
            docuSignInfo.setEmail(email);
            docuSignInfo.setEncryptedPassword(encryptedPass);
            docuSignInfo.setAccountId(accountId);
            docuSignInfo.setUserId(userId);
            // The object getEntity returns is the same one now held by the global user, so changes
            // to either are seen through both.
            UserData.getInstance().getUser().setDocuSignInfo(docuSignInfo);
        }
    }

    @Override
    public DocuSignInfo getEntity() {
        return docuSignInfo;
    }
}
