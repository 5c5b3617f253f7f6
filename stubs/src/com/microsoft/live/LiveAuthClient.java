// Stand-in for com.microsoft.live.LiveAuthClient (Live SDK for Android). The Live sign-in is a
// sign-in service that can't be had here: login() signs in at once with a token made on this
// machine and answers CONNECTED; initialize() answers CONNECTED while that sign-in is kept.
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class LiveAuthClient {

    private static final String PREFERENCES = "com.microsoft.live";
    private static final String ACCESS_TOKEN = "access_token";

    private final SharedPreferences preferences;

    public LiveAuthClient(Context context, String clientId) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void initialize(Iterable<String> scopes, LiveAuthListener listener) {
        String token = preferences.getString(ACCESS_TOKEN, null);
        if (token == null) {
            listener.onAuthComplete(LiveStatus.NOT_CONNECTED, null, null);
        } else {
            listener.onAuthComplete(LiveStatus.CONNECTED, new LiveConnectSession(token), null);
        }
    }

    public void login(Activity activity, Iterable<String> scopes, LiveAuthListener listener) {
        String token = "local-live-" + UUID.randomUUID();
        preferences.edit().putString(ACCESS_TOKEN, token).commit();
        listener.onAuthComplete(LiveStatus.CONNECTED, new LiveConnectSession(token), null);
    }

    public void logout(LiveAuthListener listener) {
        preferences.edit().remove(ACCESS_TOKEN).commit();
        listener.onAuthComplete(LiveStatus.UNKNOWN, null, null);
    }
}
