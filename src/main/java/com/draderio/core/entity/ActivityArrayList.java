/*
 * Gives an ArrayList of ActivityEntity the Entity methods through ActivityList, so a whole list
 * can carry one ErrorMessage; getString returns null for every column.
 */
package com.draderio.core.entity;

import java.util.ArrayList;

public class ActivityArrayList extends ArrayList<ActivityEntity> implements ActivityList {
    private ErrorMessage errorMessage;

    @Override
    public String getString(int columnId) {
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
