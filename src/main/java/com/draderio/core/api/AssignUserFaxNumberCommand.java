/*
 * Requests a fax number for the given user, sending only the user id.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class AssignUserFaxNumberCommand extends CommonCommand<RootEntity> {

  public AssignUserFaxNumberCommand(final String userId) {
    requestArguments.put("UserId", userId);
  }

}
