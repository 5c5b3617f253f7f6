// Stand-in for com.dropbox.client2.android.AndroidAuthSession (Dropbox Core SDK client2): the
// session's sign-in runs through AuthActivity.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {

    /**
     * appKeyPair and accessType are stored but never read here. The SDK signs requests with the
     * app key and picks the dropbox or sandbox root from the access type.
     */
    private final AppKeyPair appKeyPair;
    private final AccessType accessType;
    private AccessTokenPair accessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType) {
        this(appKeyPair, accessType, null);
    }

    public AndroidAuthSession(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
        this.appKeyPair = appKeyPair;
        this.accessType = accessType;
        this.accessTokenPair = accessTokenPair;
    }

    public boolean isLinked() {
        return accessTokenPair != null;
    }

    public void unlink() {
        accessTokenPair = null;
    }

    public void startAuthentication(Context context) {
        AuthActivity.result = null;
        Intent intent = new Intent(context, AuthActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public boolean authenticationSuccessful() {
        return AuthActivity.result != null && AuthActivity.result.hasExtra(AuthActivity.EXTRA_ACCESS_TOKEN);
    }

    /**
     * Takes the signed-in token pair and answers the user id; throws IllegalStateException when
     * the sign-in did not succeed.
     */
    public String finishAuthentication() {
        if (!authenticationSuccessful()) {
            throw new IllegalStateException("Dropbox sign-in did not succeed");
        }
        Intent result = AuthActivity.result;
        AuthActivity.result = null;
        accessTokenPair = new AccessTokenPair(result.getStringExtra(AuthActivity.EXTRA_ACCESS_TOKEN),
                result.getStringExtra(AuthActivity.EXTRA_ACCESS_SECRET));
        return result.getStringExtra(AuthActivity.EXTRA_UID);
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }
}
