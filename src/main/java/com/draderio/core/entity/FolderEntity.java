/*
 * Mutable bean for a folder that serves both as a DocumentSource and as an Entity reply that may
 * carry an ErrorMessage. The server's document count and total size are stored in fields separate
 * from the documents list. The expanded and needRefreshDocs flags change only through their
 * setters, so callers own the list state and the reload state.
 */
package com.draderio.core.entity;

import java.util.Date;

/**
 * A document folder (personal, shared or of a room). Its documents are loaded on demand; until then
 * needRefreshDocs stays set and getDocumentsCount gives the server's count.
 */
public class FolderEntity implements Entity, DocumentSource {

    private String id;
    private String name;
    private Date createdDate;
    /**
     * This is an Integer and is returned unchanged by getSize, so it stays null when the size was
     * never set.
     */
    private Integer documentSize;
    /**
     * getDocumentsCount reads this field, and nothing here recomputes it from documents. After
     * documents changes, the two can therefore differ until setDocumentCount is called.
     */
    private Integer documentCount;
    /**
     * Stays null until setDocuments is called, so callers must check for null before reading it.
     */
    private DocumentArrayList documents;
    private boolean expanded;
    /**
     * Starts false on a new instance. Only setNeedRefreshDocs changes it; setDocuments neither
     * sets nor clears it.
     */
    private boolean needRefreshDocs;
    private boolean shared;
    private Integer displayOrder;
    private String thumbnailUrl;
    private ErrorMessage errorMessage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setDocumentSize(Integer documentSize) {
        this.documentSize = documentSize;
    }

    public void setDocumentCount(Integer documentCount) {
        this.documentCount = documentCount;
    }

    public DocumentArrayList getDocuments() {
        return documents;
    }

    public void setDocuments(DocumentArrayList documents) {
        this.documents = documents;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isNeedRefreshDocs() {
        return needRefreshDocs;
    }

    public void setNeedRefreshDocs(boolean needRefreshDocs) {
        this.needRefreshDocs = needRefreshDocs;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Integer getDocumentsCount() {
        return documentCount;
    }

    /**
     * Total size of the folder's documents in bytes.
     */
    public Integer getSize() {
        return documentSize;
    }

    @Override
    public String getString(int columnId) {
        // Returns null for every columnId, because this entity offers no column strings.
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
}
