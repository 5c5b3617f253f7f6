/*
 * Collects page thumbnail images from a SAX parse into one list entity that starts with an empty
 * ErrorMessage. A Root element sets the success flag, which then decides whether later elements
 * are recorded on the list as an Error or decoded and appended as Thumbnail entries; getEntity
 * returns the list once parsing is done.
 */
package com.draderio.core.xml.handler;

import android.util.Base64;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.DocumentThumbnail;
import com.draderio.core.entity.ErrorMessage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DocumentThumbnailHandler extends EntityHandler<ArrayListEntity<DocumentThumbnail>>{

    private static final String TAG = DocumentThumbnailHandler.class.getSimpleName();

    private ArrayListEntity<DocumentThumbnail> thumbnails;

    /**
     * Starts at the false field default, so Thumbnail elements that come before Root are ignored.
     */
    protected boolean success;

    @Override
    public void init() {
        thumbnails = new ArrayListEntity<DocumentThumbnail>();
        thumbnails.setErrorMessage(new ErrorMessage());
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts ) throws SAXException {
        if("Root".equals(localName)){
            success = setSuccess(atts);
        }else if(!success && "Error".equals(localName)){
            setError(atts, thumbnails);
        }else if(success && "Thumbnail".equals(localName)){
            DocumentThumbnail documentThumbnail = new DocumentThumbnail();
            documentThumbnail.setPageNumber(getIntegerAttribute(atts, "Pagenumber", 0));
            String imageString = atts.getValue("Base64Image");

            // The image arrives as Base64 text and is stored as raw bytes; a missing attribute or
            // malformed text makes decode throw, which aborts the parse.
            byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
            documentThumbnail.setThumbnail(decodedString);
            documentThumbnail.setRotation(0);

            thumbnails.add(documentThumbnail);
        }
    }

    @Override
    public ArrayListEntity<DocumentThumbnail> getEntity() {
        return thumbnails;
    }
}
