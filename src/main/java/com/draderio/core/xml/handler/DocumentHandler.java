/*
 * Converts a document-list XML response into a DocumentArrayList of DocumentEntity items with
 * their owners. Root sets the success flag and the list's HasMore paging flag. While success is
 * false, Error elements fill the list's error; while it is true, each Document element appends an
 * entity and each Owner element is attached to the most recent Document. The documentEntity field
 * carries that link between events, so Owners must follow their Document in the stream.
 */
package com.draderio.core.xml.handler;

import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.IconType;
import com.draderio.core.entity.UserEntity;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DocumentHandler extends EntityHandler<DocumentArrayList> {

    private static final String TAG = DocumentHandler.class.getSimpleName();

    /**
     * Starts false as the Java default, so Document and Owner elements are ignored until Root
     * reports success.
     */
    protected boolean success;

    private DocumentArrayList documents;

    /**
     * The last Document read; Owner elements add to its owner list.
     */
    private DocumentEntity documentEntity;

    @Override
    public void init() {
        documents = new DocumentArrayList();
        documents.setErrorMessage(new ErrorMessage());
    }

    @Override
    public void startElement(String uri, String qName, String name, Attributes attributes) throws SAXException {
        if ("Root".equals(qName)) {
            success = setSuccess(attributes);
            // HasMore is read even when the response reports failure, with false as its default.
            documents.setHasMore(getBooleanAttribute(attributes, "HasMore", false));
        } else if (!success && "Error".equals(qName)) {
            super.setError(attributes, documents);
        } else  if (success && "Document".equals(qName)) {
            final String documentId = attributes.getValue("DocumentId");
            final String documentName = attributes.getValue("DocumentName");
            final String documentNameWithoutExt = attributes.getValue("DocumentNameWithoutExtension");
            final String sentFrom = attributes.getValue("SentFrom");
            final Integer documentSize = getIntegerAttribute(attributes, "DocumentSize", 0);
            final String documentURL = attributes.getValue("DocumentUrl");
            final String thumbnailUrl = attributes.getValue("ThumbnailUrl");
            final Boolean canDelete = getBooleanAttribute(attributes, "CanDelete", false);
            final Boolean canChangeAccess = getBooleanAttribute(attributes, "CanChangeAccess", false);
            final Boolean isNew = getBooleanAttribute(attributes, "IsNew", false);
            final boolean showOwnerBadge = getBooleanAttribute(attributes, "ShowOwnerBadge", false);
            final boolean canRename = getBooleanAttribute(attributes, "CanRename", false);
            final boolean hasAccess = getBooleanAttribute(attributes, "HasAccess", false);
            final Integer accessCount = getIntegerAttribute(attributes, "UsersWithAccessCount", 0);
            final Boolean isSigned = getBooleanAttribute(attributes, "IsESigned", false);
            // Unlike ActivityHandler, an absent or unknown icon leaves null here, because the
            // exception from valueOf is swallowed.
            IconType iconType = null;
            try {
                String iconName = attributes.getValue("IconType");
                iconType = IconType.valueOf(iconName);
            } catch(Exception ignored){
            }
            final Date createdDate = getDateAttribute(attributes, "CreatedDate", DATE_TIME_FORMAT);
            documentEntity = new DocumentEntity();
            documentEntity.setId(documentId);
            // Prefers the name without the extension: DocumentName a.pdf with
            // DocumentNameWithoutExtension a gives a, and when the latter is missing or empty,
            // a.pdf is used.
            documentEntity.setName(StringUtils.isEmpty(documentNameWithoutExt) ? documentName :documentNameWithoutExt);
            documentEntity.setDocumentSize(documentSize);
            documentEntity.setDocumentUrl(documentURL);
            documentEntity.setCreatedDate(createdDate);
            documentEntity.setIconType(iconType);
            documentEntity.setCanChangeAccess(canChangeAccess);
            documentEntity.setSentFrom(sentFrom);
            documentEntity.setCanDelete(canDelete);
            documentEntity.setThumbnailUrl(thumbnailUrl);
            documentEntity.setNew(isNew);
            documentEntity.setAccessCount(accessCount);
            documentEntity.setESigned(isSigned);
            documentEntity.setShowOwnerBadge(showOwnerBadge);
            documentEntity.setCanRename(canRename);
            documentEntity.setHasAccess(hasAccess);
            // Every entity built from a Document element gets this flag set to true.
            documentEntity.setDocument(true);
            documentEntity.setCanRemoveFromTaskList(getBooleanAttribute(attributes, "CanRemoveFromTaskList", false));
            documentEntity.setCanAssignToTaskList(getBooleanAttribute(attributes, "CanAssignToTaskList", false));
            documentEntity.setCanApproveTask(getBooleanAttribute(attributes, "CanApproveTask", false));
            documentEntity.setCanRejectTask(getBooleanAttribute(attributes, "CanRejectTask", false));
            documentEntity.setVirtual(getBooleanAttribute(attributes, "IsVirtual", false));
            // Each document gets its own empty owner list before any Owner element can add to it.
            documentEntity.setOwners(new ArrayList<UserEntity>());
            documents.add(documentEntity);
        } else if (success && "Owner".equals(qName)) {
            final UserEntity ownerEntity = new UserEntity();
            // Each owner field passes an empty string as its default rather than null.
            ownerEntity.setId(getStringAttribute(attributes, "UserId", ""));
            ownerEntity.setFirstName(getStringAttribute(attributes, "FirstName", ""));
            ownerEntity.setLastName(getStringAttribute(attributes, "LastName", ""));
            ownerEntity.setEmail(getStringAttribute(attributes, "Email", ""));
            ownerEntity.setCompanyName(getStringAttribute(attributes, "CompanyName", ""));
            ownerEntity.setPictureUrl(getStringAttribute(attributes, "PictureUrl", ""));
            documentEntity.getOwners().add(ownerEntity);
        }
    }

    @Override
    public DocumentArrayList getEntity() {
        return documents;
    }
}
