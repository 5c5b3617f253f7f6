// Stand-in for com.microsoft.live.LiveStatus (Live SDK for Android).
package com.microsoft.live;

public enum LiveStatus {
    UNKNOWN, CONNECTED, NOT_CONNECTED
}
