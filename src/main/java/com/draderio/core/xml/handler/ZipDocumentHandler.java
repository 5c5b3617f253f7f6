/*
 * Builds a ZipDocumentArrayList from a SAX response. init creates the list with an empty
 * ErrorMessage. The Root element sets success through setSuccess and, on success, stores the
 * transaction name. Each later Document element then adds one ZipDocumentEntity built from six of
 * its attributes. When Root reports failure, Error elements go to setError and Document elements
 * are skipped. getEntity returns the list itself once parsing ends.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.ZipDocumentArrayList;
import com.draderio.core.entity.ZipDocumentEntity;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ZipDocumentHandler extends EntityHandler<ZipDocumentArrayList> {
    private static final String TAG = ZipDocumentHandler.class.getSimpleName();


    private ZipDocumentArrayList zipDocumentList;
    /**
     * Set only when a Root element is seen; init leaves it as it was.
     */
    protected boolean success;

    @Override
    public void init() {
        zipDocumentList = new ZipDocumentArrayList();
        zipDocumentList.setErrorMessage(new ErrorMessage());
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {
        if ("Root".equals(localName)) {
            success = setSuccess(attributes);
            if (success) {
                zipDocumentList.setZipFormTransactionName(attributes.getValue("ZipFormTransactionName"));
            }
        } else if (!success && "Error".equals(localName)) {
            setError(attributes, zipDocumentList);
        } else if (success && "Document".equals(localName)) {
            String documentName = attributes.getValue("Name");
            String zipFormTransactionId = attributes.getValue("ZipFormTransactionId");
            String formId = attributes.getValue("FormId");
            String formVersion = attributes.getValue("FormVersion");
            String formHash = attributes.getValue("FormHash");
            String draderioStatus = attributes.getValue("DraderioStatus");

            // Attribute values are passed through as raw strings, null where absent, in the order
            // the constructor takes them.
            ZipDocumentEntity zip = new ZipDocumentEntity(documentName, zipFormTransactionId, formId, formVersion, formHash, draderioStatus);
            zipDocumentList.add(zip);
        }
    }

    @Override
    public ZipDocumentArrayList getEntity() {
        return zipDocumentList;
    }
}
