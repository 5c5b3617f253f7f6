/*
 * Adds no constructor, arguments or handler; everything it sends comes from CommonCommand.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UnlinkDocuSignAccountCommand extends CommonCommand<RootEntity> {

}
