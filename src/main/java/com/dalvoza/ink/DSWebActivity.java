package com.dalvoza.ink;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.helper.Helper;
import com.dalvoza.common.DSActivity;

/**
 * Deals with loading the web content and showing update
 * progress on a dialog.
 */
public class DSWebActivity extends DSActivity implements DialogInterface.OnCancelListener {
    // Parameters for using this activity. Use these fields to customize it.
    /**
     *  Parameters from the intent to specify where to start
     *  or to load HTML instead
     */

    public static final String EXTRA_START_URL = "com.dalvoza.ink.DSWebActivity.StartURL";
    /**
     *  Parameters from the intent to specify whether to enable javascript
     *  on the web view.
     */
    public static final String EXTRA_JS_ENABLED = "com.dalvoza.ink.DSWebActivity.javascript";
    /**
     *  Parameters from the intent to specify the HTML to load
     */
    public static final String EXTRA_HTML = "com.dalvoza.ink.DSActivity.html";

    /**
     *  Parameters from the intent to specify the title of the webpage.
     */
    public static final String EXTRA_TITLE = "com.dalvoza.ink.DSActivity.title";
    // References to UI widgets used in this activity
    private ProgressDialog m_ProgressDialog;
    private WebView m_WebView;
    private boolean mHasLayout;
    private boolean mShouldShowProgressDialog;

    /**
     * Overrides the method from DSActivity to create the content view.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The web view is looked up only after super.onCreate, so it is found only when a layout
        // holding R.id.webview is already set. Otherwise a bare WebView is created and becomes the
        // whole content.
        super.onCreate(savedInstanceState);

        // Use the web view from the layout if there is one, otherwise create it
        m_WebView = (WebView) findViewById(R.id.webview);
        if (m_WebView == null) {
            m_WebView = new WebView(this);
        } else {
            mHasLayout = true;
        }
        m_WebView.setWebChromeClient(createWebChromeClient());
        m_WebView.setWebViewClient(createWebViewClient());

        // Javascript follows the EXTRA_JS_ENABLED extra on both a fresh start and a restore.
        m_WebView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra(EXTRA_JS_ENABLED, true));
        m_WebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        m_WebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Every request sends this fixed user agent instead of the device default.
        m_WebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2; nl-nl; Desire_A8181 Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

        // Make the scroll bar look more like a native component
        m_WebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // A web view from the layout already has a parent, and passing it to setContentView would
        // throw IllegalStateException.
        if (!mHasLayout) {
            setContentView(m_WebView);
        }

        // Add a title if provided
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }

        // A restore replays the saved history instead of loading the start URL or HTML again.
        if (savedInstanceState != null) {
            m_WebView.restoreState(savedInstanceState);
        } else {
            // Enable javascript for this web view based on the intent
            m_WebView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra(EXTRA_JS_ENABLED, true));

            // Load the resource specified at creation time
            String startUrl = getIntent().getStringExtra(EXTRA_START_URL);
            String html = getIntent().getStringExtra(EXTRA_HTML);

            // The start URL wins when both extras are given. With neither, the view stays blank.
            if (startUrl != null) {
                // Load the URL in this web view
                m_WebView.loadUrl(startUrl);
            } else if (html != null) {
                // Load HTML if specified
                m_WebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        }
    }

    /**
     * This method is overriden from Activity. It is called by Android just
     * before killing this activity or orientation changed. Used to save data.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the web view's back/forward history so onCreate can restore it instead of
        // reloading.
        m_WebView.saveState(outState);
    }

    @Override
    public void onBackPressed() {
        // If there is no web page to go back to, then, just press the back button
        if (m_WebView.canGoBack()) {
            // Back moves through the web history first and closes the activity only when there is
            // none.
            m_WebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Used to show a progress dialog. However, the activity at least
     * must be in resumed state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onPause dismisses the dialog but keeps the flag, so a load still running when paused
        // gets its dialog back here.
        if (mShouldShowProgressDialog) {
            showProgressDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the activity's own teardown.
        m_WebView.destroy();
        super.onDestroy();
    }

    public WebView getWebView() {
        return m_WebView;
    }

    /**
     * The flag is kept separate from the dialog, which pauses and resumes can drop and recreate.
     */
    protected void setShouldShowProgressDialog(final boolean isLoading) {
        mShouldShowProgressDialog = isLoading;
        if (mShouldShowProgressDialog) {
            showProgressDialog();
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * Progress is ignored while no dialog is shown. It shares the activity lock with show and
     * dismiss.
     */
    protected synchronized void setDialogProgress(final int progress) {
        if (m_ProgressDialog != null) {
            m_ProgressDialog.setProgress(progress);
        }
    }

    /**
     * The default ignores url. Subclasses can override this to return a message for each URL.
     */
    protected String getLoadingMessage(final String url) {
        return getString(R.string.dswebactivity_loading);
    }

    private synchronized void showProgressDialog() {
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            m_ProgressDialog = Helper.showProgressDialog(this, m_ProgressDialog);
        }
    }

    private synchronized void dismissProgressDialog() {
        Helper.hideProgressDialog(m_ProgressDialog);
        m_ProgressDialog = null;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // Cancelling the progress dialog aborts the load and closes the activity.
        m_WebView.stopLoading();
        finish();
    }

    /**
     * Creates a DSWebChromeClient instance.
     * Subclasses may override this method to provide their own subclass or
     * instance to deal with the behaviour of WebChromeClient.
     *
     * @return Returns a novel instance of DSWebChromeClient each time it is called.
     */
    protected DSWebChromeClient createWebChromeClient() {
        return new DSWebChromeClient();
    }

    protected DSWebViewClient createWebViewClient() {
        return new DSWebViewClient();
    }

    protected class DSWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(final WebView view, final String url) {
            setShouldShowProgressDialog(false);
        }

        @Override
        public void onPageStarted(final WebView view,
                                  final String url,
                                  final Bitmap favicon) {

            final Uri uri = Uri.parse(url);
            String uriSuffix = uri.getLastPathSegment();
            // A load whose last path segment begins with "MemberLogin.aspx" means the server ended
            // the session. The page is not shown and the activity finishes.
            if (uriSuffix != null && uriSuffix.startsWith("MemberLogin.aspx")) {
                // The user session has been forcefully terminated by the server
                // Finish the current activity and return the user back to the
                // authentication activity
                Toast.makeText(DSWebActivity.this,
                        getString(R.string.dswebactivity_login_forced_session_end),
                        Toast.LENGTH_LONG).show();
                view.stopLoading();
                finish();
            } else {
                setShouldShowProgressDialog(true);
            }
        }

        @Override
        public void onReceivedError(final WebView view,
                                    final int errorCode,
                                    final String description,
                                    final String failingUrl) {
            // A failed load hides the progress dialog before the error dialog is shown.
            setShouldShowProgressDialog(false);
            showErrorDialog(getString(R.string.dswebactivity_page_load_error), description, true);
        }
    }

    /**
     * This WebChromeClient deals with progress update and JS dialogs
     */
    protected class DSWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            // Just set the new progress here.
            setDialogProgress(newProgress);
        }

        public DSWebChromeClient() {
        }

        //Useful for debugging Javascript
        @Override
        public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
            // The alert is logged, then confirmed so the page script continues. Returning true
            // stops the WebView from showing its own dialog.
            Log.d("LogTag", message);
            result.confirm();
            return true;
        }
    }
}
