/*
 * Connects to the Live service with the SCOPES permissions and lists folder contents as
 * CloudStorageItem objects. link comes first: it tries to restore a session and falls back to an
 * interactive login. Either path creates the LiveConnectClient and then calls the onAuthComplete
 * callback with null. getFiles needs that client, so it must follow a successful link, and isAuth
 * reports whether the client exists. unlink logs out and, once logout completes, clears both the
 * client and the auth client.
 */
package com.draderio.cloud;

import android.app.Activity;
import android.content.Context;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.dialog.SimpleDialog;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.LogUtils;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkyDrive implements LiveAuthListener, ICloudStorage {

    public static final String TAG = SkyDrive.class.getSimpleName();
    public static final String[] SCOPES = new String[]{
            "wl.signin",
            "wl.basic",
            "wl.offline_access",
            "wl.skydrive"};
    /**
     * getFiles appends "/files" to this path, so the root listing requests "me/skydrive/files".
     */
    public static final String ROOT_PATH = "me/skydrive";
    static final String APP_CLIENT_ID = ConfigInfo.getSkyDriveClientId();
    private LiveConnectClient client;
    private LiveAuthClient auth;
    private Context context;
    /**
     * Called with null once a session connects, so the argument carries no data; it only signals
     * that getFiles can now be used.
     */
    public OnCallBackImpl onAuthComplete;

    public SkyDrive(Context context, OnCallBackImpl onAuthComplete) {
        this.context = context;
        this.onAuthComplete = onAuthComplete;
        auth = new LiveAuthClient(context, APP_CLIENT_ID);
    }

    @Override
    public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
        // Reached after the interactive login started in link. On failure the client is cleared,
        // so isAuth returns false.
        if (status == LiveStatus.CONNECTED) {
            client = new LiveConnectClient(session);
            onAuthComplete.onCallBack(null);
        } else {
            client = null;
            new SimpleDialog(context, "", context.getString(R.string.login_failed_try_again), true, false, null).show();
        }
    }

    @Override
    public void onAuthError(LiveAuthException exception, Object userState) {
        client = null;
        // Exact matches on the cancel and denied-scope messages suppress the dialog for those two
        // cases. Any other message is shown, and a null exception or message shows nothing.
        if (exception != null && exception.getMessage() != null) {
            if (!exception.getMessage().equals("The user cancelled the login operation.")
                    && !exception.getMessage().equals("The user has denied access to the scope requested by the client application.")) {
                new SimpleDialog(context, "", exception.getMessage(), true, false, null).show();
            }
        }
    }

    @Override
    public void unlink() {
        // Logout is asynchronous, so client and auth are cleared only in its completion callback.
        // If logout fails, both stay set and the error is only logged.
        auth.logout(new LiveAuthListener() {
            @Override
            public void onAuthError(LiveAuthException e, Object o) {
                LogUtils.error(TAG, e);
            }

            @Override
            public void onAuthComplete(LiveStatus liveStatus, LiveConnectSession liveConnectSession, Object o) {
                client = null;
                auth = null;
            }
        });
    }

    @Override
    public boolean isAuth() {
        return client != null;
    }

    @Override
    public void getFiles(String dir, final OnCallBackImpl onCallBack) {
        // Filled inside the listener and handed to onCallBack once all entries are read.
        final List<CloudStorageItem> result = new ArrayList<>();
        // A folder id works the same way as the root path, because each item's path is set to its
        // id; for example, id "abc" becomes "abc/files".
        String path = dir + "/files";
        client.getAsync(path, new LiveOperationListener() {
            @Override
            public void onComplete(LiveOperation operation) {
                JSONObject json = operation.getResult();
                // After an error reply, or when "data" is missing, onCallBack receives null,
                // as it does from onError.
                if (json.has("error")) {
                    JSONObject error = json.optJSONObject("error");
                    String message = error.optString("message");
                    String code = error.optString("code");
                    LogUtils.error(TAG, message + ": " + code);
                    onCallBack.onCallBack(null);
                } else {
                    JSONArray data = json.optJSONArray("data");
                    if (data != null) {
                        for (int i = 0; i < data.length(); i++) {
                            CloudStorageItem skyDriveItem = new CloudStorageItem();
                            JSONObject object = data.optJSONObject(i);
                            skyDriveItem.setFileId(object.optString("id"));
                            skyDriveItem.setUrl(object.optString("source"));
                            skyDriveItem.setFileName(object.optString("name"));
                            try {
                                // If parsing fails, the error is logged and modified stays unset,
                                // but version below still receives the raw string.
                                skyDriveItem.setModified(UI.SKYDRIVE_DATE_FORMAT.parse(object.optString("updated_time")));
                            } catch (ParseException e) {
                                LogUtils.error(TAG, e);
                            }
                            skyDriveItem.setVersion(object.optString("updated_time"));
                            skyDriveItem.setPath(object.optString("id"));
                            // optLong yields 0 when "size" is absent, as it can be for folders.
                            skyDriveItem.setSize(object.optLong("size"));
                            skyDriveItem.setMimeType(null);
                            skyDriveItem.setDeleted(false);
                            // Folders and albums are both marked as directories, so either can be
                            // opened with getFiles.
                            skyDriveItem.setDir(object.optString("type").equals("folder") || object.optString("type").equals("album"));

                            skyDriveItem.setProvider(SKY_DRIVE_PROVIDER);
                            // The parent comes from the reply's parent_id rather than from the dir
                            // that was requested.
                            skyDriveItem.setParent(object.optString("parent_id"));

                            result.add(skyDriveItem);
                        }
                        onCallBack.onCallBack(result);
                    } else {
                        onCallBack.onCallBack(null);
                    }
                }
            }

            @Override
            public void onError(LiveOperationException exception, LiveOperation operation) {
                // Any operation error gives the caller null, the same result as an error reply.
                onCallBack.onCallBack(null);
            }
        });
    }

    @Override
    public String getFileUrl(CloudStorageItem item) {
        return item.getUrl();
    }

    @Override
    public void link() {
        // initialize tries to reuse an existing session. On an error or a status other than
        // CONNECTED it starts the interactive login with this object as listener, so the outcome
        // arrives in onAuthComplete or onAuthError above. The login call casts context to
        // Activity.
        auth.initialize(Arrays.asList(SCOPES), new LiveAuthListener() {
            @Override
            public void onAuthError(LiveAuthException e, Object o) {
                auth.login(
                        (Activity) context,
                        Arrays.asList(SCOPES),
                        SkyDrive.this);
            }

            @Override
            public void onAuthComplete(LiveStatus liveStatus, LiveConnectSession liveConnectSession, Object o) {
                if (liveStatus == LiveStatus.CONNECTED) {
                    client = new LiveConnectClient(liveConnectSession);

                    SkyDrive.this.onAuthComplete.onCallBack(null);
                } else {
                    auth.login(
                            (Activity) context,
                            Arrays.asList(SCOPES),
                            SkyDrive.this);
                }
            }
        });
    }

    @Override
    public int getDialogTitle() {
        return R.string.sky_drive;
    }

    @Override
    public String getRootPath() {
        return ROOT_PATH;
    }
}
