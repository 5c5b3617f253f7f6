// Stand-in for com.box.boxandroidlibv2.viewlisteners.OAuthWebViewListener (Box Android library).
package com.box.boxandroidlibv2.viewlisteners;

import android.net.http.SslError;

import com.box.boxjavalibv2.authorization.IAuthFlowListener;

public interface OAuthWebViewListener extends IAuthFlowListener {

    void onSslError(SslError error, boolean sslEnabled);

    void onError(int errorCode, String description, String failingUrl);
}
