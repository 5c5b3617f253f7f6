/*
 * Sends an Intent that carries only an action name through LocalBroadcastManager, using
 * sendBroadcastSync so receivers in this app run before sendMessage returns. The constants are the
 * action names in use.
 */
package com.draderio.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.draderio.core.entity.ProfileEntity;

public class BroadcastHelper {
    public static String TRANSACTION_INFO_CHANGED = "transaction info changed";
    public static String TRANSACTION_CHANGED = "transaction changed";
    public static String TASK_CHANGED = "task changed";
    public static void sendMessage(Context context, String MyAction) {
        Intent intent = new Intent(MyAction);
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }
    /**
     * Uses the context held by ProfileEntity, so that context must be set before this is called.
     */
    public static void sendMessage(String MyAction) {
        Intent intent = new Intent(MyAction);
        LocalBroadcastManager.getInstance(ProfileEntity.getContext()).sendBroadcastSync(intent);

    }
}
