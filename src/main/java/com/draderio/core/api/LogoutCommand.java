/*
 * Logout command that adds no arguments or handler to the inherited command.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class LogoutCommand extends CommonCommand<RootEntity> {
}
