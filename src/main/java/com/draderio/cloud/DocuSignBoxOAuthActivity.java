/*
 * Runs the Box library's OAuth login screen and turns each outcome of the flow into an activity
 * result before finishing. A created token returns RESULT_OK with the BoxAndroidOAuthData under
 * "boxAndroidClient_oauth". Flow exceptions, SSL errors and web errors return UI.RESULT_ERROR with
 * a message under "exception". The exception is a failing URL containing "access_denied", which
 * returns RESULT_CANCELED. createOAuthActivityIntent builds the intent that starts it.
 */
package com.draderio.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;

import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxandroidlibv2.viewlisteners.OAuthWebViewListener;
import com.box.boxjavalibv2.authorization.IAuthEvent;
import com.box.boxjavalibv2.authorization.IAuthFlowMessage;
import com.box.boxjavalibv2.events.OAuthEvent;
import com.draderio.R;
import com.draderio.UI;

import org.apache.commons.lang.StringUtils;

public class DocuSignBoxOAuthActivity extends OAuthActivity {

  int count;

  @Override
  protected OAuthWebViewListener getOAuthFlowListener() {
    OAuthWebViewListener boxWebViewListener = new OAuthWebViewListener() {

      @Override
      public void onAuthFlowMessage(IAuthFlowMessage message) {
      }

      @Override
      public void onAuthFlowEvent(IAuthEvent e, IAuthFlowMessage message) {
        // Other auth events are ignored, and the screen stays open until one of the finishing
        // cases happens.
        if (e == OAuthEvent.OAUTH_CREATED) {
          final Intent intent = new Intent();
          intent.putExtra("boxAndroidClient_oauth",
              (BoxAndroidOAuthData) message.getData());
          setResult(Activity.RESULT_OK, intent);
          finish();
        }
      }

      @Override
      public void onAuthFlowException(Exception e) {
        final Intent intent = new Intent();
        intent.putExtra("exception", e.getMessage());
        setResult(UI.RESULT_ERROR, intent);
        finish();
      }

      @Override
      public void onSslError(SslError error, boolean sslEnabled) {
        Intent intent = new Intent();
        intent.putExtra("exception", getString(R.string.ssl_error));
        setResult(UI.RESULT_ERROR, intent);
        finish();
      }

      @Override
      public void onError(int error, String description, String failingUrl) {
        Intent intent = new Intent();
        // A denial returns RESULT_CANCELED with no message, so the caller can tell a user's
        // refusal apart from an error.
        if (failingUrl.contains("access_denied")) {
          setResult(Activity.RESULT_CANCELED, intent);
        } else {
          intent.putExtra("exception", description);
          setResult(UI.RESULT_ERROR, intent);
        }
        finish();
      }
    };
    return boxWebViewListener;
  }

  public static Intent createOAuthActivityIntent(final Context context, String clientId,
      String clientSecret, boolean allowShowRedirectPage, final String redirectUrl) {
    Intent intent = new Intent(context, DocuSignBoxOAuthActivity.class);
    intent.putExtra("clientId", clientId);
    intent.putExtra("clientSecret", clientSecret);
    intent.putExtra("allowloadredirectpage", allowShowRedirectPage);
    // The redirect extra is added only for a non-empty URL; Box passes its fixed REDIRECT_URL.
    if (StringUtils.isNotEmpty(redirectUrl)) {
      intent.putExtra("redirecturl", redirectUrl);
    }
    return intent;
  }

  @Override
  protected int getContentView() {
    return R.layout.docusign_boxandroidlibv2_activity_oauth;
  }
}
