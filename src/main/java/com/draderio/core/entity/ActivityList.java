/*
 * Combines a List of ActivityEntity with Entity, so one list reports one ErrorMessage.
 */
package com.draderio.core.entity;

import java.util.List;

public interface ActivityList extends List<ActivityEntity>,Entity {

    @Override
    public void setErrorMessage(final ErrorMessage message);

}
