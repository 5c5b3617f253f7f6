/*
 * Holds one page preview: its page number, image bytes, rotation, a removed flag and a
 * split-document name. Instances are filled either through setters or through the three-argument
 * constructor, and the Serializable marker allows them to be serialized.
 */
package com.draderio.core.entity;

import java.io.Serializable;

public class DocumentThumbnail implements Serializable {

    /**
     * Thumbnail counts for the phone, portrait and landscape cases: 1, 3 and 5.
     */
    public static int THUMBNAILS_COUNT_PHONE = 1;
    public static int THUMBNAILS_COUNT_PORTRAIT = 3;
    public static int THUMBNAILS_COUNT_LANDSCAPE = 5;

    private Integer pageNumber;
    /**
     * The setter and getter pass this array itself rather than a copy, so changes a caller makes
     * to it show up here.
     */
    private byte[] thumbnail;
    private Integer rotation;

    private boolean isRemoved;
    private SplitDocumentName documentName;

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public byte[] getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Integer getRotation() {
        return rotation;
    }

    public void setRotation(Integer rotation) {
        this.rotation = rotation;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public void setIsRemoved(boolean isRemoved) {
        this.isRemoved = isRemoved;
    }

    public SplitDocumentName getDocumentName() {
        return documentName;
    }

    public void setDocumentName(SplitDocumentName documentName) {
        this.documentName = documentName;
    }

    public DocumentThumbnail() {
    }

    /**
     * Leaves isRemoved false and documentName null.
     */
    public DocumentThumbnail(Integer pageNumber, byte[] thumbnail, Integer rotation) {
        this.pageNumber = pageNumber;
        this.thumbnail = thumbnail;
        this.rotation = rotation;
    }
}
