// Stand-in for com.dropbox.client2.android.AuthActivity (Dropbox Core SDK client2). The Dropbox
// sign-in is a sign-in service that can't be had here: the screen signs in at once with a token
// made on this machine, which AndroidAuthSession.finishAuthentication() picks up.
package com.dropbox.client2.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class AuthActivity extends Activity {

    static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";
    static final String EXTRA_ACCESS_SECRET = "ACCESS_SECRET";
    static final String EXTRA_UID = "UID";

    /**
     * The outcome of the last sign-in, read by the session that started it.
     */
    static Intent result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        result = new Intent()
                .putExtra(EXTRA_ACCESS_TOKEN, "local-dropbox-" + UUID.randomUUID())
                .putExtra(EXTRA_ACCESS_SECRET, UUID.randomUUID().toString())
                .putExtra(EXTRA_UID, "1");
        finish();
    }
}
