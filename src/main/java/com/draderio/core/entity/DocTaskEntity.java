/*
 * Flags for one item: whether it is a document, which defaults to false, and whether it is
 * visible, which the constructor sets to true.
 */
package com.draderio.core.entity;

public class DocTaskEntity {
    private boolean document;
    private boolean isVisible;

    public DocTaskEntity(){
        isVisible = true;
    }

    public boolean isDocument() {
        return document;
    }

    public void setDocument(boolean document) {
        this.document = document;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

}
