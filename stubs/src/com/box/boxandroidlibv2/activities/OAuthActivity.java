// Stand-in for com.box.boxandroidlibv2.activities.OAuthActivity (Box Android library). The Box
// sign-in page is a sign-in service that can't be had here: the screen signs in at once with a
// token made on this machine and reports OAUTH_CREATED through getOAuthFlowListener().
package com.box.boxandroidlibv2.activities;

import android.app.Activity;
import android.os.Bundle;

import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxandroidlibv2.viewlisteners.OAuthWebViewListener;
import com.box.boxjavalibv2.authorization.IAuthFlowMessage;
import com.box.boxjavalibv2.authorization.OAuthDataMessage;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.events.OAuthEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class OAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        Map<String, Object> token = new HashMap<String, Object>();
        token.put(BoxOAuthToken.FIELD_ACCESS_TOKEN, "local-box-" + UUID.randomUUID());
        token.put(BoxOAuthToken.FIELD_REFRESH_TOKEN, "local-box-" + UUID.randomUUID());
        token.put(BoxOAuthToken.FIELD_TOKEN_TYPE, "bearer");
        token.put(BoxOAuthToken.FIELD_EXPIRES_IN, 3600);
        final BoxAndroidOAuthData data = new BoxAndroidOAuthData(token);
        getOAuthFlowListener().onAuthFlowEvent(OAuthEvent.OAUTH_CREATED, new IAuthFlowMessage() {
            @Override
            public String getKey() {
                return OAuthDataMessage.OAUTH_DATA_MESSAGE_KEY;
            }

            @Override
            public Object getData() {
                return data;
            }
        });
    }

    protected abstract OAuthWebViewListener getOAuthFlowListener();

    protected abstract int getContentView();
}
