// Stand-in for com.google.android.gcm.GCMBroadcastReceiver (gcm.jar): passes the c2dm intents it
// receives to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GCMBaseIntentService.runIntentInService(context, new Intent(intent));
    }
}
