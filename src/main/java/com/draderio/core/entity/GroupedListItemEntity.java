package com.draderio.core.entity;

import java.io.Serializable;

/**
 * One row of a grouped pick list (sort orders, filters, actions). Rows of a group share one
 * header, which holds the group's filter name, title, sticky-header id and the key checked now.
 */
public class GroupedListItemEntity implements Serializable {

    private SimpleListItemHeader simpleListItemHeader;
    private Object key;
    private String text;
    private Integer image;

    public GroupedListItemEntity(SimpleListItemHeader header, Object key, String text) {
        this(header, key, text, null);
    }

    /**
     * image is a drawable resource id shown left of the text; null shows none.
     */
    public GroupedListItemEntity(SimpleListItemHeader header, Object key, String text, Integer image) {
        this.simpleListItemHeader = header;
        this.key = key;
        this.text = text;
        this.image = image;
    }

    public SimpleListItemHeader getSimpleListItemHeader() {
        return simpleListItemHeader;
    }

    public Object getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public Integer getImage() {
        return image;
    }

    public static class SimpleListItemHeader implements Serializable {

        private String name;
        private String title;
        private long id;
        private Object checked;

        public SimpleListItemHeader() {
        }

        /**
         * The checked key starts as the profile's current value of the filter called name.
         */
        public SimpleListItemHeader(String name, String title, long id) {
            this(name, title, id, ProfileEntity.getFilterValue(name));
        }

        public SimpleListItemHeader(String name, String title, long id, Object checked) {
            this.name = name;
            this.title = title;
            this.id = id;
            this.checked = checked;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public long getId() {
            return id;
        }

        public Object getChecked() {
            return checked;
        }

        public void setChecked(Object checked) {
            this.checked = checked;
        }
    }
}
