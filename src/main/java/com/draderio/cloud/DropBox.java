/*
 * Connects the app to Dropbox through a DropboxAPI session built at construction. The session uses
 * the access key and secret stored in the "drop_prefs" preferences when both exist. link starts
 * the login and sets isStartAuth, and finishAuth must then be called to complete the session,
 * store the new token pair and signal success through the callback. getFiles fetches a folder's
 * metadata and contents on an AsyncTask and maps each entry to a CloudStorageItem. unlink ends the
 * session and clears the stored pair.
 */
package com.draderio.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.LogUtils;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class DropBox implements ICloudStorage {
  public static final String TAG = DropBox.class.getSimpleName();

  private static final String ACCESS_KEY_NAME = "ACCESS_KEY";

  private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";

  private static final String DROPBOX_ACCOUNT_PREFS_NAME = "drop_prefs";

  /**
   * Dropbox names entries by path, so each listed item's path can be passed straight back to
   * getFiles.
   */
  public static final String ROOT_PATH = "/";

  private static final String APP_KEY = ConfigInfo.getDropBoxClientId();

  private static final String APP_SECRET = ConfigInfo.getDropBoxClientSecret();

  private static final Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;

  final Context context;

  /**
   * Built once per instance; its session starts linked when stored keys were found.
   */
  DropboxAPI<AndroidAuthSession> mDBApi;

  /**
   * Set by link and reset by finishAuth whether or not the login succeeded.
   */
  public boolean isStartAuth;

  public DropBox(final Context context) {
    this.context = context;

    AndroidAuthSession session = buildDropBoxSession();
    mDBApi = new DropboxAPI<AndroidAuthSession>(session);
  }

  /**
   * Returns the pair as {key, secret}, or null if either value is missing, so half of a pair
   * counts as no login.
   */
  public String[] getKeysDropBox() {
    String ret[] = null;
    final SharedPreferences prefs = context.getSharedPreferences(DROPBOX_ACCOUNT_PREFS_NAME, 0);
    String k = prefs.getString(ACCESS_KEY_NAME, null);
    String s = prefs.getString(ACCESS_SECRET_NAME, null);
    if (k != null && s != null) {
      ret = new String[2];
      ret[0] = k;
      ret[1] = s;
    }
    return ret;
  }

  private void clearDropBoxKeys() {
    clearDropBoxKeys(context);
  }

  private static void clearDropBoxKeys(final Context context) {
    // Wipes the whole preferences file with a synchronous commit.
    final SharedPreferences prefs = context.getSharedPreferences(DROPBOX_ACCOUNT_PREFS_NAME, 0);
    SharedPreferences.Editor edit = prefs.edit();
    edit.clear();
    edit.commit();
  }

  private void storeDropBoxKeys(String key, String secret) {
    final SharedPreferences prefs = context.getSharedPreferences(DROPBOX_ACCOUNT_PREFS_NAME, 0);
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString(ACCESS_KEY_NAME, key);
    edit.putString(ACCESS_SECRET_NAME, secret);
    edit.commit();
  }

  private AndroidAuthSession buildDropBoxSession() {
    AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
    AndroidAuthSession session;

    // With a stored pair, the session starts linked and isAuth is true without a new login;
    // otherwise it starts unlinked.
    String[] stored = getKeysDropBox();
    if (stored != null) {
      AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
      session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
    } else {
      session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
    }
    return session;
  }

  @Override
  public void unlink() {
    // Unlinking is skipped for a session that isn't linked; the stored keys are cleared in both
    // cases, so the next construction starts unlinked.
    if (mDBApi.getSession().isLinked()) {
      mDBApi.getSession().unlink();
    }
    clearDropBoxKeys();
  }

  @Override
  public void link() {
    // Starts the Dropbox login; nothing is stored until finishAuth runs.
    mDBApi.getSession().startAuthentication(context);
    isStartAuth = true;
  }

  @Override
  public void getFiles(String path, OnCallBackImpl onCallBack) {
    GetFilesTask getFilesTask = new GetFilesTask(path, onCallBack);
    getFilesTask.execute();
  }

  private class GetFilesTask extends AsyncTask<Void, Void, Void> {

    private String path;

    private OnCallBackImpl onCallBack;

    public GetFilesTask(String path, OnCallBackImpl onCallBack) {
      this.path = path;
      this.onCallBack = onCallBack;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      List<CloudStorageItem> result = new ArrayList<CloudStorageItem>();
      DropboxAPI.Entry existingEntry = null;
      try {
        // Asks for the entry's metadata with its child list. A Dropbox error leaves existingEntry
        // null and the callback gets null, while an empty folder gives an empty list; either way
        // the callback runs on the background thread.
        existingEntry = mDBApi.metadata(this.path, -1, null, true, null);
      } catch (DropboxException e) {
        LogUtils.error(TAG, e);
      }
      if (existingEntry == null) {
        onCallBack.onCallBack(null);
        return null;
      }
      for (DropboxAPI.Entry entry : existingEntry.contents) {
        CloudStorageItem cloudStorageItem = new CloudStorageItem();
        cloudStorageItem.setFileId(entry.path);
        cloudStorageItem.setFileName(entry.fileName());
        // The raw modified string doubles as the version; if the parse fails, modified stays unset
        // but the item is still added.
        cloudStorageItem.setVersion(entry.modified);
        try {
          cloudStorageItem.setModified(UI.DROPBOX_DATE_FORMAT.parse(entry.modified));
        } catch (ParseException e) {
          LogUtils.error(TAG, e);
        }
        cloudStorageItem.setPath(entry.path);
        cloudStorageItem.setSize(entry.bytes);
        cloudStorageItem.setMimeType(entry.mimeType);
        cloudStorageItem.setDeleted(entry.isDeleted);
        cloudStorageItem.setDir(entry.isDir);
        cloudStorageItem.setProvider("DropBox");
        cloudStorageItem.setParent(entry.parentPath());
        // Dropbox items get an empty token, unlike Box items.
        cloudStorageItem.setToken("");
        result.add(cloudStorageItem);
      }
      onCallBack.onCallBack(result);
      return null;
    }
  }

  @Override
  public boolean isAuth() {
    return mDBApi.getSession().isLinked();
  }

  @Override
  public String getFileUrl(CloudStorageItem cloudStorageItem) {
    DropboxAPI.DropboxLink shareEntry = null;
    String fileUrl = null;
    try {
      // Makes a Dropbox request for a media link to the file path and returns its URL, or null
      // when the request fails.
      shareEntry = mDBApi.media(cloudStorageItem.getFileId(), true);
      fileUrl = shareEntry.url;
    } catch (DropboxException e) {
      LogUtils.error(TAG, e);
    }
    return fileUrl;
  }

  public void finishAuth(OnCallBackImpl onCallBack) {
    AndroidAuthSession session = mDBApi.getSession();
    // Only a completed login is finished. The token pair is stored before the callback runs, so a
    // DropBox built in the callback starts linked. If finishing throws, the callback is not
    // called.
    if (mDBApi.getSession().authenticationSuccessful()) {
      try {
        session.finishAuthentication();
        AccessTokenPair tokens = session.getAccessTokenPair();
        storeDropBoxKeys(tokens.key, tokens.secret);
        onCallBack.onCallBack(null);
      } catch (IllegalStateException e) {
        LogUtils.error("DbAuthLog", "Error authenticating", e);
      }
    }
    isStartAuth = false;
  }

  @Override
  public int getDialogTitle() {
    return R.string.drop_box;
  }

  @Override
  public String getRootPath() {
    return ROOT_PATH;
  }
}
