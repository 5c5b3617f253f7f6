/*
 * Connects the app to Box storage through one static BoxAndroidClient that every Box instance
 * shares. link first tries OAuth data saved as JSON in the "box_prefs" preferences. If none
 * parses, it launches DocuSignBoxOAuthActivity from the fragment with request code AUTH_REQUEST.
 * authenticate builds the client and stores the auth data, then stores it again whenever the
 * library refreshes the tokens, so later launches can skip the login screen. getFiles lists one
 * folder on an AsyncTask and hands CloudStorageItem objects to the callback, while unlink drops
 * the client and wipes the stored JSON.
 */
package com.draderio.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxandroidlibv2.jsonparsing.AndroidBoxResourceHub;
import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.dao.BoxCollection;
import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.dao.BoxItem;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.dao.IAuthData;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.boxjavalibv2.jsonparsing.BoxJSONParser;
import com.box.boxjavalibv2.jsonparsing.IBoxJSONParser;
import com.box.boxjavalibv2.jsonparsing.IBoxResourceHub;
import com.box.boxjavalibv2.requests.requestobjects.BoxPagingRequestObject;
import com.box.restclientv2.exceptions.BoxRestException;
import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.LogUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class Box implements ICloudStorage {

  public static final String TAG = Box.class.getSimpleName();

  private static final String APP_KEY = ConfigInfo.getBoxClientId();

  private static final String APP_SECRET = ConfigInfo.getBoxClientSecret();

  public static final String REDIRECT_URL = "https://localhost";

  public static final int AUTH_REQUEST = 1333;

  private static final String BOX_ACCOUNT_PREFS_NAME = "box_prefs";

  private static final String AUTH_KEY = "AUTH_KEY";

  /**
   * Box names folders by id, not by path: this id is passed as the folder argument of
   * getFolderItems, and each listed item's id becomes its path for the next call.
   */
  public static final String ROOT_PATH = "0";

  final Context context;

  /**
   * Static, so linking or unlinking through any Box instance changes isAuth and getFiles for all
   * of them.
   */
  private static BoxAndroidClient mClient = null;

  final Fragment fragment;

  private OnCallBackImpl onCallBack;

  /**
   * Only this constructor sets the fragment and the callback that link, runCallBack and the login
   * screen need.
   */
  public Box(Fragment fragment, OnCallBackImpl onCallBack) {
    this.context = fragment.getActivity();
    this.fragment = fragment;
    this.onCallBack = onCallBack;
  }

  /**
   * Leaves fragment null and onCallBack unset, so this instance serves isAuth, unlink, getFiles
   * (which takes its own callback) and getFileUrl, but not link.
   */
  public Box(final Context context) {
    this.fragment = null;
    this.context = context;
  }

  private static void clearBoxKeys(final Context context) {
    // Clears the whole preferences file, not just AUTH_KEY, with a synchronous commit so the
    // removal is on disk before unlink returns.
    final SharedPreferences prefs = context.getSharedPreferences(BOX_ACCOUNT_PREFS_NAME, 0);
    SharedPreferences.Editor edit = prefs.edit();
    edit.clear();
    edit.commit();
  }

  @Override
  public void unlink() {
    // The client is dropped only when it is authenticated, but the saved auth is cleared either
    // way, so the next link has to go through the login screen.
    if (mClient != null && mClient.isAuthenticated()) {
      mClient = null;
    }
    clearBoxKeys(context);
  }

  @Override
  public void link() {
    // With saved auth, the client is rebuilt at once and the callback gets null as the success
    // signal. Otherwise the login result comes back to the fragment under AUTH_REQUEST, with the
    // auth data in the "boxAndroidClient_oauth" extra.
    if (!authenticateFromSavedAuth()) {
      startAuthenticationFromUI();
    } else {
      onCallBack.onCallBack(null);
    }
  }

  private void startAuthenticationFromUI() {
    Intent intent =
        DocuSignBoxOAuthActivity.createOAuthActivityIntent(context, APP_KEY, APP_SECRET,
            false, REDIRECT_URL);
    fragment.startActivityForResult(intent, AUTH_REQUEST);
  }

  @Override
  public void getFiles(String path, OnCallBackImpl onCallBack) {
    GetFilesTask getFilesTask = new GetFilesTask(path, onCallBack);
    getFilesTask.execute();
  }

  @Override
  public boolean isAuth() {
    return mClient != null && mClient.isAuthenticated();
  }

  /**
   * Returns null when nothing is stored or the JSON fails to parse, which
   * authenticateFromSavedAuth treats as not linked.
   */
  private BoxAndroidOAuthData loadSavedAuth() {
    BoxAndroidOAuthData authData = null;
    final SharedPreferences prefs = context.getSharedPreferences(BOX_ACCOUNT_PREFS_NAME, 0);
    String json = prefs.getString(AUTH_KEY, StringUtils.EMPTY);
    if (StringUtils.isNotEmpty(json)) {
      try {
        IBoxJSONParser parser = getJSONParser();
        authData = parser.parseIntoBoxObject(json, BoxAndroidOAuthData.class);
      } catch (Exception e) {}
    }
    return authData;
  }

  public void authenticate(final BoxAndroidOAuthData auth) {
    // Replaces any existing shared client; saving at once lets a restart find the data, and the
    // refresh listener keeps the stored JSON in step with refreshed tokens.
    mClient = new BoxAndroidClient(APP_KEY, APP_SECRET, null, null, null);
    mClient.authenticate(auth);
    saveAuth(auth);

    mClient.addOAuthRefreshListener(new OAuthRefreshListener() {

      @Override
      public void onRefresh(IAuthData newAuthData) {
        saveAuth((BoxAndroidOAuthData) newAuthData);
      }
    });
  }

  private boolean authenticateFromSavedAuth() {
    BoxAndroidOAuthData savedAuth = loadSavedAuth();
    boolean isAuth = false;
    if (savedAuth != null) {
      authenticate(savedAuth);
      isAuth = true;
    }
    return isAuth;
  }

  private void saveAuth(BoxAndroidOAuthData auth) {
    // Any exception while converting or writing is caught and ignored, so the previously stored
    // value stays in place.
    try {
      IBoxJSONParser parser = getJSONParser();
      String json = parser.convertBoxObjectToJSONString(auth);
      final SharedPreferences prefs = context.getSharedPreferences(BOX_ACCOUNT_PREFS_NAME, 0);
      prefs.edit().putString(AUTH_KEY, json).commit();
    } catch (Exception e) {}
  }

  /**
   * Runs the listing off the UI thread. The callback is called from doInBackground, so it runs on
   * the background thread and gets null on failure or a list, possibly empty, on success.
   */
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
      BoxCollection boxCollection = null;
      try {
        // Requests one page from offset 0 and limits the returned fields to those read below.
        BoxPagingRequestObject requestObj =
            BoxPagingRequestObject.pagingRequestObject(2000000, 0);
        requestObj.getRequestExtras().addField("name");
        requestObj.getRequestExtras().addField("size");
        requestObj.getRequestExtras().addField("modified_at");
        requestObj.getRequestExtras().addField("parent");
        requestObj.getRequestExtras().addField("shared_link");

        boxCollection = mClient.getFoldersManager().getFolderItems(path, requestObj);
      } catch (BoxRestException e) {
        e.printStackTrace();
      } catch (BoxServerException e) {
        e.printStackTrace();
      } catch (AuthFatalFailureException e) {
        e.printStackTrace();
        // The library reports the auth as unrecoverable here, so the account is unlinked and the
        // user must log in again.
        unlink();
      }
      // Any of the caught errors leaves boxCollection null, and the callback then gets null rather
      // than an empty list.
      if (boxCollection == null) {
        onCallBack.onCallBack(null);
        return null;
      }

      for (BoxTypedObject entry : boxCollection.getEntries()) {
        // Only BoxItem entries are turned into items; other entry types in the collection are
        // skipped.
        if (entry instanceof BoxItem) {
          BoxItem item = (BoxItem) entry;
          CloudStorageItem cloudStorageItem = new CloudStorageItem();
          cloudStorageItem.setFileId(item.getId());
          cloudStorageItem.setFileName(item.getName());
          // The raw modified_at string doubles as the version; if the parse below fails, modified
          // stays unset but the item is still added.
          cloudStorageItem.setVersion(entry.getModifiedAt());
          try {
            cloudStorageItem.setModified(UI.BOX_DATE_FORMAT.parse(item.getModifiedAt()));
          } catch (ParseException e) {
            LogUtils.error(TAG, e);
          }
          // The id serves as the path, so passing it back to getFiles lists that folder's
          // children.
          cloudStorageItem.setPath(item.getId());
          cloudStorageItem.setSize(item.getSize().longValue());
          cloudStorageItem.setDir(item instanceof BoxFolder ? true : false);
          cloudStorageItem.setProvider("Box");
          try {
            // Each item carries the current access token, since the getFileUrl content address
            // holds no credentials. If the token can't be read, the account is unlinked and the
            // item keeps no token.
            cloudStorageItem.setToken(mClient.getOAuthDataController().getAuthData()
                .getAccessToken());
          } catch (AuthFatalFailureException e) {
            unlink();
            e.printStackTrace();
          }
          // The parent is the requested folder id, e.g. "0" for items listed from getRootPath.
          cloudStorageItem.setParent(path);
          result.add(cloudStorageItem);
        }
      }
      onCallBack.onCallBack(result);
      return null;
    }
  }

  @Override
  public String getFileUrl(CloudStorageItem cloudStorageItem) {
    // Fills the file id into the Box API content address, e.g. id 123 gives an address ending in
    // /files/123/content.
    return String.format("https://api.box.com/2.0/files/%s/content", cloudStorageItem.getFileId());
  }

  @Override
  public int getDialogTitle() {
    return R.string.box;
  }

  @Override
  public String getRootPath() {
    return ROOT_PATH;
  }

  public BoxAndroidClient getClient() {
    return mClient;
  }

  public void setClient(BoxAndroidClient client) {
    // Replaces the shared client for all instances without saving auth or adding a refresh
    // listener.
    mClient = client;
  }

  public IBoxJSONParser getJSONParser() {
    return new BoxJSONParser(getResourceHub());
  }

  public IBoxResourceHub getResourceHub() {
    return new AndroidBoxResourceHub();
  }

  public void runCallBack() {
    // Sends null to the constructor's callback, the same success signal link uses, so it needs the
    // Fragment constructor.
    onCallBack.onCallBack(null);
  }
}
