/*
 * Shows a web sign-in page inside a dialog and returns the refresh token from the final redirect
 * to the caller's callback. Cookies are cleared before loading, so an earlier session is not
 * reused. onCreateView starts the load and sets a flag; onResume, which runs after it, sees the
 * flag, shows a progress dialog once and clears the flag. onPageFinished hides the progress
 * dialog.
 */
package com.draderio.dialog;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draderio.R;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;

public class ServerSignInDialog extends SimpleDialogFragment {

    /**
     * Tag derived from the class's simple name.
     */
    public static String TAG = ServerSignInDialog.class.getSimpleName();
    private String url;
    ProgressDialog progressDialog;
    /**
     * Set when loading starts in onCreateView, then read and cleared in onResume, because the
     * dialog's context is used there to show the progress.
     */
    private boolean showProgress = false;

    public static ServerSignInDialog newInstance(String url, final OnCallBackImpl onCallBack) {
        ServerSignInDialog dialog = new ServerSignInDialog();
        // Only a close button and a sign-in title; there is no OK button.
        dialog.init(R.string.close,
                null,
                R.string.server_sign_in,
                onCallBack);
        dialog.url = url;
        return dialog;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (showProgress) {
            progressDialog = Helper.showProgressDialog(getDialog().getContext(), null);
            showProgress = false;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated straight into the base dialog's content container.
        View dialogLayout = inflater.inflate(R.layout.docu_sign_sign_in, dialogContent);
        final WebView webView = (WebView) dialogLayout.findViewById(R.id.webview);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The sign-in flow finishes by redirecting to the app scheme with the refresh token appended.
                if (url.startsWith("docusign-tr://")) {
                    // Takes all text after the last "RefreshToken=". If that key is absent, no
                    // token is passed and the dialog just closes.
                    int keyIndex = url.lastIndexOf("RefreshToken=");
                    if (keyIndex >= 0) {
                        String refreshToken = url.substring(keyIndex + "RefreshToken=".length());
                        onCallBack.onCallBack(refreshToken);
                    }
                    dismiss();
                }
                // Other URLs load in the WebView as usual.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Helper.hideProgressDialog(progressDialog);
            }
        });
        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on for the sign-in page.
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        showProgress = true;
        return parentView;
    }

}
