/*
 * Hosts a web-based signing session inside a fragment and relays between the page's signing script
 * and the host app's delegate. A loader fetches the recipient's signing address, the fragment
 * rebuilds a WebView and loads it, and once a page finishes the fragment hooks the page's signing
 * object so its messages come back through a registered JavaScript bridge. Commands from the host
 * run as scripts against that object, and results come back either through the platform's script
 * evaluation or, on older devices, a blocking bridge round trip. Outcomes that end the session
 * arrive as an "event" query parameter on a navigated URL. Location and connectivity listeners are
 * tied to resume and pause.
 */
package com.dalvoza.ink.signing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.draderio.R;
import com.dalvoza.bizobj.Recipient;
import com.dalvoza.bizobj.User;
import com.dalvoza.dataaccess.EnvelopeManager;
import com.dalvoza.forklift.ChainLoaderException;
import com.dalvoza.forklift.Result;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.net.URL;
import java.util.UUID;

/**
 * Also serves as its own location listener, so onResume registers this object for updates and
 * onPause removes it.
 */
public class DSSigningApiFragmentImpl extends DSSigningApiFragment
        implements LocationListener {

    /**
     * Loader id for the recipient-address request; restartLoader with this id replaces any earlier
     * request when signing restarts.
     */
    private static final int LOADER_RECIPIENT_URL = 0;

    /**
     * Return address passed to the address request; pages whose URL contains it are hidden in
     * onPageFinished.
     */
    private static final String DS_SIGNING_URL = "http://docusign/";
    /**
     * Name under which the page sees SigningEventInterface; the script injected by
     * connectSigningEventInterface calls receiveMessage through this exact name.
     */
    private static final String DS_SIGNING_EVENT_INTERFACE = "DSSigningApplication";
    /**
     * Global object name on the page that every signing command is sent to, as in
     * DSSigning.getPageCount().
     */
    private static final String DS_SIGNING = "DSSigning";
    /**
     * Indexed by the tab type's ordinal in setSelectedFreeformTab, so the enum's order must match
     * this array; entries are JavaScript literals, with ordinal 0 sending an unquoted null and
     * ordinal 2 sending 'InitialHere'.
     */
    private static String[] DS_SIGNING_API_TABS = {
            "null", "'SignHere'", "'InitialHere'", "'FullName'", "'DateSigned'", "'TextMultiline'",
            "'Checkbox'", "'Company'", "'Title'"};

    private User mUser;
    private String mEnvelopeId;
    private Recipient mRecipient;
    /**
     * Replaced on every startSigning by recreateWebView, so older references must not be kept.
     */
    private WebView mWebView;
    /**
     * Fallback evaluator bound to the current WebView; used only below KitKat.
     */
    private EvaluateJavascriptInterface mJavascriptInterface;
    // interactable means the signing API has loaded and is ready to interact with
    private boolean mIsInteractable;
    // Awaiting first event means we will wait until the first signing api message before calling
    // signingIsReady
    private boolean mAwaitingFirstEvent;
    /**
     * Cached from the page's canFinishChanged message and reset to false on each startSigning.
     */
    private boolean mCanFinish;
    /**
     * Set only by getDeclineOptions, which notifies the delegate when it flips; reset on each
     * startSigning.
     */
    private boolean mCanDecline;
    /**
     * Hidden rather than dismissed between uses; showLoading and onDestroyView dismiss it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created on each onResume and unregistered in onPause, so the two calls must stay paired.
     */
    private BroadcastReceiver mConnectivityReceiver;

    private static final int REQUEST_FILE_UPLOAD = 1;
    /**
     * Pending page callback for a file chooser; onActivityResult answers it once and clears it.
     */
    private ValueCallback<Uri> mFileUploadCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the file chooser request is handled; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_FILE_UPLOAD: {
                // On success the picked content URI, or null when no intent came back, goes to the
                // page; any other result code answers null, so the page always gets exactly one
                // reply per chooser.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uploadedData = null;
                    if (intent != null) uploadedData = intent.getData();
                    if (mFileUploadCallback != null) {
                        mFileUploadCallback.onReceiveValue(uploadedData);
                        mFileUploadCallback = null;
                    }
                } else {
                    if (mFileUploadCallback != null) {
                        mFileUploadCallback.onReceiveValue(null);
                        mFileUploadCallback = null;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields stay null and startSigning skips the address request,
        // leaving an empty WebView.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            mUser = arguments.getParcelable(PARAM_USER);
            mEnvelopeId = arguments.getString(PARAM_ENVELOPE_ID);
            mRecipient = arguments.getParcelable(PARAM_RECIPIENT);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A bare container; recreateWebView later fills it with a fresh WebView, so it must stay a
        // ViewGroup.
        final FrameLayout layout = new FrameLayout(getActivity());
        layout.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreate because recreateWebView needs getView() to return this
        // container.
        startSigning(mUser, mEnvelopeId, mRecipient);
    }

    @Override
    public void onResume() {
        super.onResume();

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);
        try {
            // getBestProvider may return null when no provider is enabled; requestLocationUpdates
            // then throws IllegalArgumentException, which is logged and ignored. Updates are
            // limited to one per 60 seconds and 50 metres.
            String locationProvider = locationManager.getBestProvider(new Criteria(), true);
            locationManager.requestLocationUpdates(locationProvider, 60000, 50, this);
        } catch (IllegalArgumentException illegalArgumentException) {
            Log.w(TAG + ".location", "No location provider found");
        }

        // Location updates are passed to the signing API through onLocationChanged(Location)

        Context context = getActivity();
        if (context != null) {
            // The broadcast's own context parameter shadows the outer one, so the activity context
            // is captured under a separate name.
            final Context ctx = context;
            mConnectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectivityManager connectivityManager =
                            (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                    // A missing active network, or one that is not available or not connected,
                    // ends the session through signingFailed with a network message.
                    boolean connected =
                            netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
                    if (!connected) {
                        final String reason = getString(R.string.Signing_RequiresNetworkConnection);
                        final DSSigningApiFragmentDelegate delegate = getInterface();
                        delegate.signingFailed(DSSigningApiFragmentImpl.this, reason);
                    }
                }
            };
            context.registerReceiver(
                    mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LocationManager locationManager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);
        // Removes the updates registered in onResume; the listener is this fragment.
        locationManager.removeUpdates(this);

        Context context = getActivity();
        if (context != null) {
            // Unregisters the receiver created in the matching onResume.
            context.unregisterReceiver(mConnectivityReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        // Dismisses the dialog so it is not left attached to the activity once the view is gone.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        super.onDestroyView();
    }

    // region Evaluate Javascript

    private void evaluateJavascript(final String scriptFormat, final ValueCallback<String> callback) {
        // KitKat and later use the platform evaluator, which returns results directly; older
        // versions fall back to the blocking bridge in EvaluateJavascriptInterface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(scriptFormat, callback);
        } else {
            mJavascriptInterface.evaluateJavascript(scriptFormat, callback);
        }
    }

    /**
     * Prefixes the method with the page object, so "save()" runs as DSSigning.save(). When signing
     * is not ready the call is dropped and the callback is never invoked, so callers must not rely
     * on a reply.
     */
    private void evaluateSigningApiMethod(final String methodName,
                                          final ValueCallback<String> value) {
        if (isSigningReady()) {
            evaluateJavascript(String.format("%s.%s", DS_SIGNING, methodName), value);
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void recreateWebView() {
        // Drops any previous WebView with its page, bridges and listeners, so a restarted session
        // starts from a blank page.
        final ViewGroup viewGroup = (ViewGroup) getView();
        mWebView = new WebView(getActivity());
        viewGroup.removeAllViews();
        viewGroup.addView(mWebView,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        mWebView.setFocusable(true);
        mWebView.requestFocus();
        setUpWebViewDefaults(mWebView);
        // Two bridges are exposed: one returns evaluated values for older devices, the other
        // receives signing messages from the page.
        mJavascriptInterface = new EvaluateJavascriptInterface(mWebView);
        mWebView.addJavascriptInterface(mJavascriptInterface,
                EvaluateJavascriptInterface.INSTANCE_NAME);
        mWebView.addJavascriptInterface(new SigningEventInterface(this), DS_SIGNING_EVENT_INTERFACE);

        mWebView.setWebViewClient(new DSSigningApiWebViewClient());
        mWebView.setWebChromeClient(new DSSigningApiWebChromeClient());
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setUpWebViewDefaults(WebView webView) {
        WebSettings settings = webView.getSettings();

        // Enable Javascript
        settings.setJavaScriptEnabled(true);

        // Use built-in zoom controls
        settings.setBuiltInZoomControls(true);
        // Hides the on-screen zoom buttons while keeping pinch zoom from setBuiltInZoomControls.
        if (Build.VERSION.SDK_INT > 11) {
            settings.setDisplayZoomControls(false);
        }

        // Remote debugging of page content is turned on only for debuggable builds on KitKat or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (webView.getContext().getApplicationInfo().flags
                & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Called after each page load. It first checks that the page defines the signing object, since
     * not every page loaded in the WebView has it; only then does it call init with a sendMessage
     * function that forwards each message to receiveMessage. Object payloads are turned into JSON
     * text because the bridge passes strings.
     */
    private void connectSigningEventInterface() {
        evaluateJavascript(String.format("window.%s != null", DS_SIGNING),
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // Any reply other than "true", including a null one after a bridge
                        // timeout, counts as no signing object, and nothing is hooked.
                        boolean signingApiIsOnPage = Boolean.parseBoolean(value);
                        if (signingApiIsOnPage) {
                            final String connectEventsScriptFormat = ""
                                    + "%s.init({"
                                    + "    sendMessage: function(id, data) {"
                                    + "        var filteredData = data instanceof Object ? JSON"
                                    + ".stringify(data) : data;"
                                    + "        DSSigningApplication.receiveMessage(id, "
                                    + "filteredData);"
                                    + "    }"
                                    + "});";

                            final String connectEventsScript =
                                    String.format(connectEventsScriptFormat, DS_SIGNING);
                            evaluateJavascript(connectEventsScript, null);
                        }
                    }
                });
    }

    // endregion

    // region Signing event handling

    private void handleMessage(final String messageId, final String data) {
        // Runs on the UI thread, posted there by SigningEventInterface.
        Log.i(TAG + ".handleMessage", "messageId: " + messageId + " data: " + data);

        // This the signing loaded event
        if (mAwaitingFirstEvent) {
            mAwaitingFirstEvent = false;
            mIsInteractable = true;
            if (mProgressDialog != null) mProgressDialog.dismiss();
            getInterface().signingIsReady(this);
            // So the interface has an up to date decline options
            getDeclineOptions(new SigningValueCallback<DSSigningApiDeclineOptions>() {
                @Override
                public void onReceiveValue(DSSigningApiDeclineOptions value) {
                }
            });
        }

        if ("acceptConsumerDisclosureRequested".equals(messageId)) {
            // Fetches the disclosure text from the page before asking the delegate for consent;
            // acceptConsumerDisclosure is the reply path.
            getConsumerDisclosure(new SigningValueCallback<DSSigningApiConsumerDisclosure>() {
                @Override
                public void onReceiveValue(DSSigningApiConsumerDisclosure value) {
                    getInterface().
                            signingConsumerDisclosureConsentRequested(DSSigningApiFragmentImpl.this,
                                    value);
                }
            });
        } else if ("canFinishChanged".equals(messageId)) {
            Gson gson = new Gson();
            // Data is JSON like {"canFinish":true}; the cached flag is updated before the delegate
            // is told.
            DSSigningApiCanFinishChanged canFinishChanged =
                    parseJsonResponse(gson, data, DSSigningApiCanFinishChanged.class);
            mCanFinish = canFinishChanged.canFinish;
            getInterface().signingCanFinishChanged(this, mCanFinish);
        } else if ("geoLocationRequested".equals(messageId)) {

            // Answers with the last known fix from the best enabled provider and routes it through
            // onLocationChanged, which sends it to the page only while interactable. A null
            // provider throws IllegalArgumentException, which is logged and skipped.
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(
                    Context.LOCATION_SERVICE);
            try {
                String locationProvider = locationManager.getBestProvider(new Criteria(), true);
                Location location = locationManager.getLastKnownLocation(locationProvider);
                if (location != null) {
                    onLocationChanged(location);
                }
            } catch (IllegalArgumentException illegalArgumentException) {
                Log.w("Ink", "No location provider found");
            }

        } else if ("adoptSignatureRequested".equals(messageId)) {
            // Looks up which tab wants a signature or initials, then hands it to the delegate; the
            // delegate answers with adoptSignature, adoptInitials or
            // cancelAdoptSignatureOrInitials.
            getCurrentSignatureTabDetails(
                    new SigningValueCallback<DSSigningApiAdoptSignatureTabDetails>() {
                        @Override
                        public void onReceiveValue(DSSigningApiAdoptSignatureTabDetails value) {
                            getInterface()
                                    .signingAdoptSignatureOrInitials(DSSigningApiFragmentImpl.this,
                                            value);
                        }
                    });
        } else if ("applyFormFieldsRequested".equals(messageId)) {
            getInterface().signingFoundFormFields(this);
        } else if ("declineRequested".equals(messageId)) {
            final Gson gson = new Gson();
            // The page's JSON payload is parsed into decline options for the delegate;
            // declineSigning is the reply path.
            DSSigningApiDeclineOptions options =
                    this.parseJsonResponse(gson, data, DSSigningApiDeclineOptions.class);
            getInterface().signingDeclineRequested(this, options);
        } else if ("inPersonSignerEmailRequested".equals(messageId)) {
            getInterface().signingInPersonSignerEmailRequested(this);
        } else if ("error".equals(messageId)) {
            final Gson gson = new Gson();

            // The payload's value field becomes the failure reason passed to the delegate.
            DSSigningApiError error = parseJsonResponse(gson, data, DSSigningApiError.class);
            getInterface().signingFailed(this, error.value);
        }
    }

    /**
     * Returns null when the text is not valid JSON for the target type, after logging the error;
     * callers get null rather than an exception.
     */
    private <T> T parseJsonResponse(Gson gson, String data, Class<T> object) {
        T deserializedObject = null;
        try {
            deserializedObject = gson.fromJson(data, object);
        } catch (JsonParseException ex) {
            Log.e(TAG, ex.toString());
        }
        return deserializedObject;
    }


    // endregion

    private static class SigningEventInterface {
        /**
         * Kept as a fragment reference so messages reach this instance's handleMessage.
         */
        private DSSigningApiFragmentImpl mSigningApiFragmentImpl;

        public SigningEventInterface(DSSigningApiFragmentImpl signingApiFragmentImpl) {
            mSigningApiFragmentImpl = signingApiFragmentImpl;
        }

        @JavascriptInterface
        public void receiveMessage(final String messageId, final String data) {
            Log.i(TAG + ".receiveMessage", "messageId: " + messageId + " data: " + data);
            // don't call the callback if we aren't interfacing with the interface anymore
            if (mSigningApiFragmentImpl.getActivity() != null) {
                mSigningApiFragmentImpl.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSigningApiFragmentImpl.handleMessage(messageId, data);
                    }
                });
            }
        }
    }

    /**
     * Result path for script evaluation below KitKat. The script is wrapped so its value is passed
     * back to javascriptEvaluated through a javascript: URL, while the posted runnable waits on
     * this object's monitor for that reply and then hands it to the caller's callback. Only one
     * pending result is held, in mEvaluatedString.
     */
    private static class EvaluateJavascriptInterface {
        /**
         * Milliseconds allowed for each wait before giving up on a reply.
         */
        private static final long TIMEOUT = 5000;
        /**
         * Bridge name the wrapped script calls back through; it must match the name used in
         * evaluateJavascript below.
         */
        static final String INSTANCE_NAME = "DSEvaluateJavascript";

        private String mEvaluatedString;
        private boolean mIsEvaluated;
        private final WebView mWebView;

        public EvaluateJavascriptInterface(WebView webView) {
            mWebView = webView;
        }

        /**
         * Sets the flag before notifying, so a waiter that wakes, or one that checks before
         * waiting, sees the result.
         */
        private synchronized void notifyIsEvaluated() {
            mIsEvaluated = true;
            notify();
        }

        private synchronized void waitForResult() {
            // An interrupted wait just waits again. After a full 5000 ms with no reply it logs and
            // stops, leaving mEvaluatedString null, so the callback then gets null.
            while (!mIsEvaluated) {
                try {
                    wait(TIMEOUT);
                } catch (Exception e) {
                    continue;
                }

                if (!mIsEvaluated) {
                    Log.e(TAG + ".javascriptEvaluated",
                            "DID NOT RETURN VALUE");
                    break;
                }
            }
            // Cleared so the next evaluation waits for its own reply.
            mIsEvaluated = false;
        }

        public synchronized void evaluateJavascript(final String script,
                                                    final ValueCallback<String> resultCallback) {
            // Posted to the WebView's thread because loadUrl must run there; the posted runnable
            // then blocks in waitForResult until the reply or the timeout.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG + ".evaluateJavascript", script);
                    // For script DSSigning.getPageCount() this builds an immediately invoked
                    // function whose value, turned into JSON text when it is an object, is passed
                    // to DSEvaluateJavascript.javascriptEvaluated.
                    final String resultFormat = ""
                            + "(function(){"
                            + "    var result = %s;"
                            + "    result = result instanceof Object ? "
                            + "JSON.stringify(result) : result;"
                            + "    return result;"
                            + "})()";
                    String result = String.format(resultFormat, script);
                    mWebView.loadUrl(
                            String.format("javascript:%s.javascriptEvaluated(%s)",
                                    INSTANCE_NAME,
                                    result));
                    waitForResult();
                    if (resultCallback != null) {
                        resultCallback.onReceiveValue(mEvaluatedString);
                    }
                    // Cleared so a later timeout cannot hand back this call's result.
                    mEvaluatedString = null;
                }
            });
        }

        @JavascriptInterface
        public synchronized void javascriptEvaluated(final String message) {
            Log.i(TAG + ".javascriptEvaluated", message);
            mEvaluatedString = message;
            notifyIsEvaluated();
        }
    }

    private class DSSigningApiWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            handleUrlEvent(view, url);
            // Returns the default, so the WebView still loads the URL after the event has been
            // handled.
            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Any URL with an "event" query parameter ends interactivity and hides the loading dialog
         * before the event is handled; URLs without one, or with no delegate, are ignored. Known
         * events map to finished, canceled, declined or an error dialog, and any other value
         * becomes a failure with the event name in the reason.
         */
        private void handleUrlEvent(WebView view, String url) {
            Uri uri = Uri.parse(url);

            final DSSigningApiFragmentDelegate delegate = getInterface();

            String signingEvent = uri.getQueryParameter("event");
            if (signingEvent != null && delegate != null) {
                mIsInteractable = false;
                if (mProgressDialog != null) {
                    mProgressDialog.hide();
                }

                // contentEquals compares exact text, so an event such as "signing_complete" must
                // match fully and in case.
                if ("signing_complete".contentEquals(signingEvent)) {
                    delegate.signingFinished(DSSigningApiFragmentImpl.this);

                } else if ("session_timeout".contentEquals(signingEvent)
                        || "ttl_expired".contentEquals(signingEvent)) {
                    delegate.signingCanceled(DSSigningApiFragmentImpl.this);

                } else if ("exception".contentEquals(signingEvent)) {

                    // Show Try Again (start signing again)
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.Documents_Error_DocumentErrorOccurred)
                            .setMessage(R.string.SigningAPI_invalid_characters_exception)
                            .setPositiveButton(R.string.General_TryAgain,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            startSigning(mUser, mEnvelopeId, mRecipient);
                                        }
                                    })
                            .setNegativeButton(android.R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            getInterface()
                                                    .signingCanceled(
                                                            DSSigningApiFragmentImpl.this);

                                        }
                                    }).show();

                } else if ("cancel".contentEquals(signingEvent)) {
                    delegate.signingCanceled(DSSigningApiFragmentImpl.this);
                } else if ("decline".contentEquals(signingEvent)) {
                    delegate.signingDeclined(DSSigningApiFragmentImpl.this);

                } else if ("access_code_failed".contentEquals(signingEvent)) {
                    // The only button reports the access code failure to the delegate.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.Network_AccessCodeFailed)
                            .setMessage(R.string.Documents_Error_WrongAccessCode)
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            getInterface()
                                                    .signingFailedAccessCode(DSSigningApiFragmentImpl
                                                            .this);
                                        }
                                    }).show();
                } else if ("id_check_failed".contentEquals(signingEvent)) {
                    // Acknowledging the failed identity check reports the session as canceled, not
                    // failed.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.SigningAPI_id_check_failed_title)
                            .setMessage(R.string.SigningAPI_id_check_failed_message)
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            getInterface()
                                                    .signingCanceled(DSSigningApiFragmentImpl
                                                            .this);
                                        }
                                    }).show();
                } else {
                    // An unrecognized event such as "fax_pending" is placed into the error message
                    // and reported through signingFailed.
                    final String reason = getString(R.string.SigningAPI_error_loading_document,
                            signingEvent);
                    delegate.signingFailed(DSSigningApiFragmentImpl.this, reason);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the view once the page is the return address that ends a session, so that
            // redirect page is never shown.
            mWebView.setVisibility(url.contains(DS_SIGNING_URL) ? View.GONE : View.VISIBLE);

            // Runs on every finished page, since each navigation gives a new page whose signing
            // object has to be hooked again.
            connectSigningEventInterface();
            if (mProgressDialog != null) {
                mProgressDialog.hide();
            }
        }
    }

    // Handles file chooser requests and console logging from the signing page
    private class DSSigningApiWebChromeClient extends WebChromeClient {

        /**
         * The three overloads all lead here; the accept type and capture arguments are ignored,
         * and the picker always asks for image content. The callback is kept until
         * onActivityResult answers it.
         */
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType,
                                    String capture) {
            mFileUploadCallback = uploadFile;

            Intent uploadFileIntent =
                    new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            startActivityForResult(Intent.createChooser(uploadFileIntent, "Choose a File"),
                    REQUEST_FILE_UPLOAD);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            openFileChooser(uploadFile, acceptType, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            openFileChooser(uploadFile, "image/*");
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            Log.i(TAG + ".console", message);
        }

        /**
         * Returning true marks the message as handled after it has been logged.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.i(TAG + ".console", consoleMessage.message());
            return true;
        }
    }

    @Override
    public boolean isSigningReady() {
        // True from the first page message until a URL event arrives or signing restarts; it gates
        // every command sent through evaluateSigningApiMethod.
        return mIsInteractable;
    }

    @Override
    public boolean canFinish() {
        return mCanFinish;
    }

    @Override
    public void startSigning(User user, String envelopeId, Recipient recipient) {
        mIsInteractable = false;
        mCanFinish = false;
        mCanDecline = false;
        recreateWebView();

        if (user != null && envelopeId != null) {
            showLoading(getString(R.string.SigningAPI_starting_signing));
            mUser = user;
            mEnvelopeId = envelopeId;
            mRecipient = recipient;

            getLoaderManager().restartLoader(LOADER_RECIPIENT_URL, null,
                    new EnvelopeManager.GetRecipientURL(mUser, UUID.fromString(mEnvelopeId),
                            mRecipient, Uri.parse(DS_SIGNING_URL).toString()) {
                        @Override
                        public void onLoadFinished(Loader<Result<URL>> loader,
                                                   Result<URL> result) {
                            // Set before the page loads so the page's first message marks the
                            // session ready; a failed address request goes to signingFailed
                            // instead.
                            mAwaitingFirstEvent = true;
                            try {
                                startSigning(result.get().toString());
                            } catch (ChainLoaderException ex) {
                                final String reason =
                                        getString(
                                                R.string.Signing_activity_unable_to_sign_for_recipient);
                                getInterface()
                                        .signingFailed(DSSigningApiFragmentImpl.this, reason);
                            }
                        }
                    });
        }
    }

    @Override
    public void startSigning(String url) {
        // Converts the server's address for this client: "Member" becomes "signing" wherever it
        // occurs, and "&platform=android&version=1" is appended, so the incoming address must
        // already have a query string.
        String mobileFormattedUrl =
                String.format("%s&platform=android&version=1", url.replace("Member", "signing"));
        if (mWebView != null) {
            mWebView.loadUrl(mobileFormattedUrl);
        }
    }

    // region DSSigning commands

    @Override
    public void finishSigning(final SigningValueCallback<Boolean> finishedCallback) {
        // The dialog is kept on success because the signing_complete URL event that follows hides
        // it.
        showLoading(getString(R.string.SigningAPI_finishing_signing));
        evaluateSigningApiMethod("finish()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Gson gson = new Gson();
                DSSigningApiFinish dsSigningApiFinish =
                        parseJsonResponse(gson, value, DSSigningApiFinish.class);
                // The callback gets true only when the page's reply parses and reports finished;
                // an unparsable reply counts as not finished.
                finishedCallback
                        .onReceiveValue(dsSigningApiFinish != null && dsSigningApiFinish.finished);
                if (dsSigningApiFinish == null || !dsSigningApiFinish.finished) {
                    hideLoading();
                }
            }
        });
    }

    @Override
    public void saveSigning() {
        evaluateSigningApiMethod("save()", null);
    }

    @Override
    public void cancelSigning() {
        // When ready, the page's exit leads to a later URL event that reports the outcome;
        // otherwise there is no live page to ask, so cancellation is reported at once.
        if (isSigningReady()) {
            evaluateSigningApiMethod("exit()", null);
        } else {
            getInterface().signingCanceled(this);
        }
    }

    @Override
    public void acceptConsumerDisclosure() {
        evaluateSigningApiMethod("setConsumerDisclosureAccepted(true)", null);
    }

    @Override
    public void getConsumerDisclosure(final SigningValueCallback<DSSigningApiConsumerDisclosure> disclosureCallback) {
        evaluateSigningApiMethod("getConsumerDisclosure()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Gson gson = new Gson();
                DSSigningApiConsumerDisclosure disclosure =
                        parseJsonResponse(gson, value, DSSigningApiConsumerDisclosure.class);

                disclosureCallback.onReceiveValue(disclosure);
            }
        });
    }

    @Override
    public boolean canDecline() {
        return mCanDecline;
    }

    @Override
    public void getDeclineOptions(final SigningValueCallback<DSSigningApiDeclineOptions> declineOptionsCallback) {
        evaluateSigningApiMethod("getDeclineOptions()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                boolean canDeclineValue = false;
                if (value != null && value.length() > 2) {
                    canDeclineValue = true;
                }

                if (mCanDecline != canDeclineValue) {
                    mCanDecline = canDeclineValue;
                    getInterface().signingCanDeclineChanged(
                            DSSigningApiFragmentImpl.this, mCanDecline);
                }

                if (canDeclineValue) {
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    DSSigningApiDeclineOptions declineOptions =
                            parseJsonResponse(gson, value, DSSigningApiDeclineOptions.class);
                    declineOptionsCallback.onReceiveValue(declineOptions);
                } else {
                    declineOptionsCallback.onReceiveValue(null);
                }
            }
        });
    }

    @Override
    public void declineSigning(String reason, boolean withdrawConsent) {
        // The request is sent as JSON such as {"reason":"x","consentWithdrawn":true}; the outcome
        // comes back later as a decline URL event.
        showLoading(getString(R.string.SigningAPI_declining_signing));
        DSSigningApiDeclineRequest request = new DSSigningApiDeclineRequest();
        request.reason = reason;
        request.consentWithdrawn = withdrawConsent;
        Gson gson = new Gson();
        final String json = gson.toJson(request);
        evaluateSigningApiMethod(String.format("decline(%s)", json), null);
    }

    @Override
    public void adoptSignature(String signatureImageId) {
        evaluateSigningApiMethod(
                String.format("adoptSignature({ signatureGuid: '%s' })", signatureImageId), null);
    }


    @Override
    public void adoptInitials(String initialsImageId) {
        // Uses the same page method as signatures, telling them apart only by the initialsGuid
        // key.
        evaluateSigningApiMethod(
                String.format("adoptSignature({ initialsGuid: '%s' })", initialsImageId), null);
    }

    @Override
    public void cancelAdoptSignatureOrInitials() {
        // Calling the page method with no argument is how the pending adoption is cancelled.
        evaluateSigningApiMethod("adoptSignature()", null);
    }

    @Override
    public void getCurrentSignatureTabDetails(final SigningValueCallback<DSSigningApiAdoptSignatureTabDetails> signatureTabCallback) {
        // Reply is parsed into tab details, or null if it cannot be parsed, and passed on.
        evaluateSigningApiMethod("getAdoptSignatureTabDetails()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Gson gson = new Gson();
                DSSigningApiAdoptSignatureTabDetails signature =
                        parseJsonResponse(gson, value, DSSigningApiAdoptSignatureTabDetails.class);
                signatureTabCallback.onReceiveValue(signature);
            }
        });
    }


    @Override
    public void applyFormFields(boolean apply) {
        // The dialog appears only when fields are applied; the boolean is written as a JavaScript
        // literal, as in applyFormFields(true).
        if (apply) {
            showLoading(getString(R.string.SigningAPI_applying_form_fields));
        }
        evaluateSigningApiMethod(String.format("applyFormFields(%s)", Boolean.toString(apply)),
                null);
    }


    @Override
    public void isFreeform(final SigningValueCallback<Boolean> freeformCallback) {
        final String checkFreeformNavigateToNewAddressScriptFormat = ""
                + "GetE('ddFreeform') != null || "
                + "(%1$s.isFreeform && %1$s.isFreeform())";
        final String isFreeformScript =
                String.format(checkFreeformNavigateToNewAddressScriptFormat, DS_SIGNING);

        evaluateJavascript(isFreeformScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // Only the exact reply "true" gives true; any other reply, including null, gives
                // false.
                freeformCallback.onReceiveValue(Boolean.valueOf(value));
            }
        });
    }

    @Override
    public void setSelectedFreeformTab(DSSigningApiTabType selectedFreeformTab) {
        // The tab type's ordinal selects a literal from DS_SIGNING_API_TABS, as in
        // setSelectedFreeformTabType('SignHere') for ordinal 1.
        evaluateSigningApiMethod(String.format("setSelectedFreeformTabType(%s)",
                DS_SIGNING_API_TABS[selectedFreeformTab.ordinal()]), null);
    }

    @Override
    public void autoNavigate() {
        evaluateSigningApiMethod("autoNavigate()", null);
    }

    @Override
    public void navigateToNextPage() {
        evaluateSigningApiMethod("navigateToNextPage()", null);
    }

    @Override
    public void navigateToPreviousPage() {
        evaluateSigningApiMethod("navigateToPreviousPage()", null);
    }

    @Override
    public void setCurrentPage(int pageNumber) {
        // The number is sent as given, as in setCurrentPage(3); this code does not check its
        // range.
        evaluateSigningApiMethod(String.format("setCurrentPage(%d)", pageNumber), null);
    }

    @Override
    public void getPageCount(final SigningValueCallback<Integer> pageCountCallback) {
        evaluateSigningApiMethod("getPageCount()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The reply is parsed as a whole number, as in "12" giving 12.
                int page = Integer.valueOf(value);
                pageCountCallback.onReceiveValue(page);
            }
        });
    }

    @Override
    public void rotatePageRight() {
        evaluateSigningApiMethod("rotatePage('right')", null);
    }

    @Override
    public void rotatePageLeft() {
        evaluateSigningApiMethod("rotatePage('left')", null);
    }

    @Override
    public void setInPersonSignerEmail(String inPersonSignerEmail) {
        // Encoded as a JSON string literal so quotes in the address cannot break the script
        evaluateSigningApiMethod(String.format("setInPersonSignerEmail(%s)",
                new Gson().toJson(inPersonSignerEmail)), null);
    }

    //endregion

    // region Loading

    private void showLoading(String text) {
        // Only one dialog exists at a time. It can be cancelled by back, which reports
        // cancellation, but not by touching outside it.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        mProgressDialog = ProgressDialog
                .show(getActivity(), null, text, false, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getInterface().signingCanceled(
                                DSSigningApiFragmentImpl.this);
                    }
                });

        // Replaces the dialog's standard content with the app's progress layout, so the message
        // passed to show is not what appears.
        mProgressDialog.setContentView(R.layout.progress);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void hideLoading() {
        // Hides rather than dismisses, so showLoading or onDestroyView can dismiss the same dialog
        // later.
        mProgressDialog.hide();
    }

    // endregion

    // region Location management

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive before the page is interactable are dropped; later ones go to the page
        // as JSON through setGeoLocation.
        if (mIsInteractable) {
            DSSigningApiGeoLocation signingLocation = new DSSigningApiGeoLocation(location);
            Gson gson = new Gson();
            String json = gson.toJson(signingLocation);
            evaluateSigningApiMethod(String.format("setGeoLocation(%s)", json), null);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
    // endregion
}
