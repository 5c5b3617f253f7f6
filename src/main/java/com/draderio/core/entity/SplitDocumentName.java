package com.draderio.core.entity;

import java.io.Serializable;

/**
 * Name and 1-based position of one new document made by splitting a document.
 */
public class SplitDocumentName implements Serializable {

    private String name;
    private int position;

    public SplitDocumentName(String name, int position) {
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Lists and adapters show this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
