/*
 * Sends Enable as "true" or "false" to switch the daily digest; no handler is set.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class EnableDailyDigestCommand extends CommonCommand<RootEntity> {

    public EnableDailyDigestCommand(boolean isDailyDigest) {
        requestArguments.put("Enable", String.valueOf(isDailyDigest));
    }
}
