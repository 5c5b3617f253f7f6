// Stand-in for com.microsoft.live.LiveAuthException (Live SDK for Android).
package com.microsoft.live;

public class LiveAuthException extends RuntimeException {

    public LiveAuthException(String message) {
        super(message);
    }
}
