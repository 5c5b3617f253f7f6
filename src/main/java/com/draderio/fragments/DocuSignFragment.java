/*
 * Hosts a document-signing page in a WebView and reports how the user left it. The fragment hides
 * the main bar and loads redirectUrl with JavaScript enabled. A WebViewClient tracks whether the
 * last navigation was a page start or an intercepted link. When a page finishes after a normal
 * start and its URL contains the return path, the event query value is matched as Save, Send or
 * Cancel, the callback gets that word, and the fragment pops itself off the back stack. The back
 * button also pops and reports Save.
 */
package com.draderio.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.draderio.R;

public class DocuSignFragment extends BaseFragment{

    public static String TAG = DocuSignFragment.class.getSimpleName();
    /**
     * Matching uses EVENT plus an event name as a substring, for example "event=" + "Send" gives
     * "event=Send".
     */
    public static String EVENT = "event=";
    public static String EVENT_SEND = "Send";
    public static String EVENT_SAVE = "Save";
    public static String EVENT_CANCEL = "Cancel";
    public static String URL = "/Api/MobileReturnFromDocuSign.aspx";
    private String envelopeName;
    private String redirectUrl;
    private OnCallBackImpl onCallBack = null;

    public static DocuSignFragment newInstance(String envelopeName, String redirectUrl, OnCallBackImpl onCallBack){
        DocuSignFragment docuSignFragment = new DocuSignFragment();
        docuSignFragment.envelopeName = envelopeName;
        docuSignFragment.redirectUrl = redirectUrl;
        docuSignFragment.onCallBack = onCallBack;
        return docuSignFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TabsFragment.hideMainBar();
        mRoot = inflater.inflate(R.layout.docu_sign, container, false);
        Button backButton = (Button) mRoot.findViewById(R.id.back_btn);
        TextView envelopeName = (TextView) mRoot.findViewById(R.id.envelope_name);
        envelopeName.setText(this.envelopeName);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is popped before the callback runs, and leaving via back is
                // reported the same way as an explicit Save.
                getFragmentManager().popBackStackImmediate();
                onCallBack.onCallBack(EVENT_SAVE);
            }
        });

        WebView webView = (WebView) mRoot.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(this.redirectUrl);
        webView.setWebViewClient(new MyWebViewClient());
        return mRoot;
    }

    /**
     * Keeps a small state flag. onPageStarted sets PAGE_STARTED, and shouldOverrideUrlLoading sets
     * PAGE_REDIRECTED and loads the URL itself in the same view. Returning true there tells the
     * WebView the navigation was handled.
     */
    private class MyWebViewClient extends WebViewClient {

        private final int PAGE_STARTED = 1;
        private final int PAGE_REDIRECTED = 2;

        private int webViewPreviousState;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webViewPreviousState = PAGE_REDIRECTED;
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Acts only if the last event was a page start. For example, a finished
            // ".../Api/MobileReturnFromDocuSign.aspx?event=Send" reached through a normal start
            // reports "Send" and closes.
            if ((webViewPreviousState == PAGE_STARTED) && url.contains(URL))
            {
                FragmentManager fm = getFragmentManager();
                // With no FragmentManager, meaning the fragment is no longer attached, the return
                // page is ignored entirely.
                if (fm != null){
                    // Checks run in the order Save, Send, Cancel; a return URL with none of them
                    // still pops the fragment without any callback.
                    if (url.contains(EVENT + EVENT_SAVE)) {
                        onCallBack.onCallBack(EVENT_SAVE);
                    } else if (url.contains(EVENT + EVENT_SEND)) {
                        onCallBack.onCallBack(EVENT_SEND);
                    } else if (url.contains(EVENT + EVENT_CANCEL)) {
                        onCallBack.onCallBack(EVENT_CANCEL);
                    }
                    fm.popBackStackImmediate();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webViewPreviousState = PAGE_STARTED;
        }
    }
}
