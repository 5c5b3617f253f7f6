/*
 * Turns local broadcasts into a polled flag: the constructor registers a receiver for one intent
 * action, and any matching broadcast sets needRefresh. Callers read the flag with isNeedRefresh,
 * reset it with clear after acting, and call unregister to stop receiving.
 */
package com.draderio.core.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class BroadCastRefresher {

    private boolean needRefresh;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            needRefresh = true;
        }
    };

    /**
     * Registration happens at construction through ProfileEntity.getContext(), so that context
     * must be available before any instance is created.
     */
    public BroadCastRefresher(String filter) {
        LocalBroadcastManager.getInstance(ProfileEntity.getContext()).registerReceiver(mMessageReceiver, new IntentFilter(filter));
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void clear() {
        needRefresh = false;
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(ProfileEntity.getContext()).unregisterReceiver(mMessageReceiver);
    }
}
