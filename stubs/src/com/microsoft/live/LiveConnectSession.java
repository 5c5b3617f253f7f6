// Stand-in for com.microsoft.live.LiveConnectSession (Live SDK for Android): a signed-in user's
// access token.
package com.microsoft.live;

public class LiveConnectSession {

    private final String accessToken;

    LiveConnectSession(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
