/*
 * Holds one listing entry of a cloud storage provider as plain mutable fields. Identity depends
 * only on provider and fileId: equals and hashCode ignore the name, path, size, dates and the
 * rest. Such items can therefore serve as keys in hash sets and maps even while those other fields
 * change. The remaining fields are filled one by one through their setters, and any of the object
 * fields may be null.
 */
package com.draderio.cloud;

import java.util.Date;

/**
 * One file or folder of a cloud provider, as listed by Box, DropBox, GoogleDrive and SkyDrive.
 * Two items are equal when they have the same provider and file id, so a selection survives
 * listing the folder again.
 */
public class CloudStorageItem {
    private String provider;
    private String token;
    private String fileId;
    private String url;
    private String fileName;
    private Date modified;
    private String version;
    private String path;
    private long size;
    private String mimeType;
    private boolean deleted;
    /**
     * True for a folder and false for a file, since both kinds share this class; a new instance
     * starts as a file.
     */
    private boolean dir;
    private String parent;

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CloudStorageItem)) {
            return false;
        }
        CloudStorageItem other = (CloudStorageItem) o;
        // Both fields are compared null-safely, so two items whose provider is null and whose
        // fileIds are equal also count as equal. Example: provider "A" with fileId "7" equals
        // another "A"/"7" item even when fileName, path or size differ.
        return (provider == null ? other.provider == null : provider.equals(other.provider))
                && (fileId == null ? other.fileId == null : fileId.equals(other.fileId));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal items get the same hash, and a null field
        // counts as 0. Example: provider null and fileId null give 0 * 31 + 0 = 0.
        return (provider == null ? 0 : provider.hashCode()) * 31 + (fileId == null ? 0 : fileId.hashCode());
    }
}
