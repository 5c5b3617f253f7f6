// Stand-in for com.microsoft.live.LiveOperationListener (Live SDK for Android).
package com.microsoft.live;

public interface LiveOperationListener {

    void onComplete(LiveOperation operation);

    void onError(LiveOperationException exception, LiveOperation operation);
}
