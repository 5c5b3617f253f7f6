// Stand-in for com.dropbox.client2.session.AccessTokenPair (Dropbox Core SDK client2): a signed-in
// user's token and secret.
package com.dropbox.client2.session;

public final class AccessTokenPair {

    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
