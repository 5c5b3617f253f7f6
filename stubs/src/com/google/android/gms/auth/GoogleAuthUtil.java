// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (Google Play services auth), as
// google-api-client-android calls it. The Google sign-in service can't be had here: a token is made
// on this machine for the account and scope, and kept until it is invalidated.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {

    private static final Map<String, String> TOKENS = new HashMap<String, String>();

    private GoogleAuthUtil() {
    }

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        String key = accountName + " " + scope;
        String token = TOKENS.get(key);
        if (token == null) {
            token = "local-" + accountName + "-" + UUID.randomUUID();
            TOKENS.put(key, token);
        }
        return token;
    }

    public static synchronized void invalidateToken(Context context, String token) {
        TOKENS.values().remove(token);
    }
}
