/*
 * Holds one category. Its id, name and description are fixed at construction, and three boolean
 * delivery flags cover email, text to phone and text to tablet.
 */
package com.draderio.core.entity;

public class CategoryEntity extends BaseEntity {

    private String id;

    private String name;

    private String description;

    private boolean sendEmail;

    private boolean sendTextToPhone;

    private boolean sendTextToTablet;

    public CategoryEntity(String id, String name, String description, boolean sendEmail, boolean sendTextToPhone, boolean sendTextToTablet) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.sendEmail = sendEmail;
        this.sendTextToPhone = sendTextToPhone;
        this.sendTextToTablet = sendTextToTablet;
    }

    /**
     * Changes only the three flags; id, name and description have no setters, so they keep their
     * constructed values.
     */
    public void updateCategoryEntity(boolean sendEmail, boolean sendTextToPhone, boolean sendTextToTablet){
        this.sendEmail = sendEmail;
        this.sendTextToPhone = sendTextToPhone;
        this.sendTextToTablet = sendTextToTablet;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSendEmail() {
        return sendEmail;
    }

    public boolean isSendTextToPhone() {
        return sendTextToPhone;
    }

    public boolean isSendTextToTablet() {
        return sendTextToTablet;
    }

    /**
     * Returns the name, so anything that renders this object through toString shows the category
     * name, or null if it was constructed with a null name.
     */
    @Override
    public String toString(){
        return this.name;
    }
}
