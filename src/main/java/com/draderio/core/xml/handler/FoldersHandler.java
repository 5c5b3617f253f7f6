/*
 * Turns a folder listing from a SAX parse into a FolderArrayList. A Root element sets the success
 * flag; before success only Error elements are recorded on the list, and after it each Folder
 * element becomes a FolderEntity appended in document order. getEntity returns the list built
 * since the last init.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.FolderArrayList;
import com.draderio.core.entity.FolderEntity;

import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FoldersHandler extends EntityHandler<FolderArrayList>{

    private static final String TAG = FoldersHandler.class.getSimpleName();

    private FolderArrayList folders;

    /**
     * Left at its false default by init, so Folder elements that come before Root are skipped.
     */
    protected boolean success;

    @Override
    public void init() {
        folders = new FolderArrayList();
        folders.setErrorMessage(new ErrorMessage());
    }

    @Override
    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts ) throws SAXException {
        if("Root".equals(localName)){
            success = setSuccess(atts);
        }else if(!success && "Error".equals(localName)){
            setError(atts, folders);
        }else if(success && "Folder".equals(localName)){
            String folderId = atts.getValue("FolderId");
            String folderName = atts.getValue("FolderName");
            String thumbnailUrl = atts.getValue("ThumbnailUrl");
            // CreatedDate is parsed with the inherited DATE_TIME_FORMAT pattern.
            Date createdDate = getDateAttribute(atts, "CreatedDate", DATE_TIME_FORMAT);
            // The three numeric attributes are read with 0 passed as their default.
            Integer displayOrder = getIntegerAttribute(atts, "DisplayOrder", 0);
            Integer documentSize = getIntegerAttribute(atts,"DocumentSize", 0 );
            Integer documentCount = getIntegerAttribute(atts,"DocumentCount", 0 );
            FolderEntity folderEntity = new FolderEntity();
            folderEntity.setId(folderId);
            folderEntity.setName(folderName);
            folderEntity.setDisplayOrder(displayOrder);
            folderEntity.setThumbnailUrl(thumbnailUrl);
            folderEntity.setCreatedDate(createdDate);
            folderEntity.setDocumentSize(documentSize);
            folderEntity.setDocumentCount(documentCount);

            // The list keeps the order in which Folder elements appear in the XML.
            folders.add(folderEntity);
        }
    }

    @Override
    public FolderArrayList getEntity() {
        return folders;
    }


}
