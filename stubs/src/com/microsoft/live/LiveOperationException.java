// Stand-in for com.microsoft.live.LiveOperationException (Live SDK for Android).
package com.microsoft.live;

public class LiveOperationException extends Exception {

    public LiveOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
