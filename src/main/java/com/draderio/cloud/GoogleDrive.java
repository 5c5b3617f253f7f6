package com.draderio.cloud;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.draderio.MainActivity;
import com.draderio.R;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.LogUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Google Drive backend of ICloudStorage. It lists one folder at a time on an AsyncTask and maps
 * each Drive file to a CloudStorageItem.
 */
public class GoogleDrive implements ICloudStorage {

    /**
     * Static and replaced on every newInstance call, so all instances and running tasks share the
     * credential, and the account, that was set up last.
     */
    public static GoogleAccountCredential mCredential;
    public static String TAG = GoogleDrive.class.getSimpleName();
    private static final String[] SCOPES = {DriveScopes.DRIVE};
    /**
     * Order matters. getFileUrl takes the first of these types that a file's export links contain,
     * so Office formats win over PNG, and PDF is the last choice.
     */
    final String[] googleDriveExportPriorities = new String[]{
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "image/png",
            "application/pdf"
    };
    /**
     * Drive's alias for the user's root folder. It is used as the parent id in the list query.
     */
    public static final String ROOT_PATH = "root";
    /**
     * Request code for google play services.
     */
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    /**
     * Request code for authorization.
     */
    public static final int REQUEST_AUTHORIZATION = 1001;
    /**
     * Request code for accessing the device's account.
     */
    public static final int REQUEST_ACCOUNT_PICKER = 1000;
    /**
     * Request code for the GET_ACCOUNTS permission.
     */
    public static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    private Context context;
    private static final String googleDriveDocumentMimeType = "application/vnd.google-apps.document";
    private static final String googleDriveSpreadSheetMimeType = "application/vnd.google-apps.spreadsheet";
    private static final String googleDrivePresentationMimeType = "application/vnd.google-apps.presentation";
    private static final String googleDrivePDFMimeType = "application/pdf";
    private static final String googleDrivePNGMimeType = "image/png";
    private static final String googleDriveOpenOfficeDocumentMimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    private static final String googleDriveOpenOfficeSpreadSheetMimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    private static final String googleDriveOpenOfficePresentationMimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    private static final String googleDriveFormMimeType = "application/vnd.google-apps.form";
    private static final String googleDriveDrawingMimeType = "application/vnd.google-apps.drawing";
    private static final String googleDriveFolderMimeType = "application/vnd.google-apps.folder";

    private Fragment fragment;

    /**
     * The context is cast to MainActivity in the error dialog and authorization paths, so it has
     * to be that activity. setFragment must also be called before chooseAccount needs to open the
     * account picker.
     */
    public static GoogleDrive newInstance(Context context) {
        GoogleDrive instance = new GoogleDrive();
        instance.context = context;
        mCredential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
        return instance;
    }

    /**
     * Files with export links get an extension picked from their MIME type, e.g. a spreadsheet
     * titled "Budget" becomes "Budget.xls". Files without export links keep their title as is. Any
     * other exportable type, forms included, gets "pdf". The MIME type must be non-null whenever
     * export links are present.
     */
    public static String getFileName(File file) {
        String fileName;

        if (file.getExportLinks() == null) {
            fileName = file.getTitle();
        } else {
            String ext;
            String type = file.getMimeType();

            if (type.equals(googleDriveDocumentMimeType)) {
                ext = "doc";
            } else if (type.equals(googleDriveOpenOfficeDocumentMimeType)) {
                ext = "doc";
            } else if (type.equals(googleDriveSpreadSheetMimeType)) {
                ext = "xls";
            } else if (type.equals(googleDrivePDFMimeType)) {
                ext = "pdf";
            } else if (type.equals(googleDrivePresentationMimeType)) {
                ext = "ppt";
            } else if (type.equals(googleDriveDrawingMimeType)) {
                ext = "png";
            } else {
                ext = "pdf";
            }

            fileName = file.getTitle() + "." + ext;
        }
        return fileName;
    }

    @Override
    public boolean isAuth() {
        return false;
    }

    @Override
    public void getFiles(String dir, final OnCallBackImpl onCallBack) {
        getResultsFromApi(dir, onCallBack);
    }

    @Override
    public String getFileUrl(CloudStorageItem item) {
        return item.getUrl();
    }

    @Override
    public void link() {

    }

    @Override
    public void unlink() {
        // Only the stored account name is removed. The static credential keeps its selected
        // account until newInstance replaces it.
        ProfileEntity.removeStringFromPreference("profile_prefs", "google_drive_account");
    }

    @Override
    public int getDialogTitle() {
        return R.string.google_drive;
    }

    @Override
    public String getRootPath() {
        return ROOT_PATH;
    }

    /**
     * Attempt to call the API, after verifying that all the preconditions are
     * satisfied. The preconditions are: Google Play Services installed, an
     * account was selected and the device currently has online access. If any
     * of the preconditions are not satisfied, the app will prompt the user as
     * appropriate.
     */
    public void getResultsFromApi(String dir, final OnCallBackImpl onCallBack) {
        // Play Services is checked first, then the account, then the network. The first three
        // branches never call onCallBack, so the caller gets no callback when a precondition
        // fails.
        if (!isGooglePlayServicesAvailable()) {
            acquireGooglePlayServices();
        } else if (mCredential.getSelectedAccountName() == null) {
            chooseAccount(dir, onCallBack);
        } else if (!isDeviceOnline()) {
            Toast.makeText(context, "No network connection available.", Toast.LENGTH_LONG).show();
        } else {
            new MakeRequestTask(mCredential, dir, onCallBack).execute();
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(context);
        // Only SUCCESS counts. Any other status, such as an update being required or a disabled
        // installation, is treated as unavailable.
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Attempt to resolve a missing, out-of-date, invalid or disabled Google
     * Play Services installation via a user dialog, if possible.
     */
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(context);
        // When the user cannot resolve the error, no dialog is shown and the request stops here.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     *
     * @param connectionStatusCode code describing the presence (or lack of)
     *                             Google Play Services on this device.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The result comes back to MainActivity's onActivityResult with
        // REQUEST_GOOGLE_PLAY_SERVICES.
        Dialog dialog = apiAvailability.getErrorDialog(
                (MainActivity) context,
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * Checks whether the device currently has a network connection.
     *
     * @return true if the device has a network connection, false otherwise.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Selects the Google account to use, taking a saved account if there is one,
     * otherwise asking the user to pick one. Requests the GET_ACCOUNTS
     * permission first if it has not been granted.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount(String dir, final OnCallBackImpl onCallBack) {
        if (EasyPermissions.hasPermissions(
                context, Manifest.permission.GET_ACCOUNTS)) {
            // This is the same preference key that unlink removes. A saved name skips the account
            // picker.
            String accountName = ProfileEntity.getStringFromPreference("profile_prefs", "google_drive_account");
            if (accountName != null) {
                mCredential.setSelectedAccountName(accountName);
                // Re-entering now passes the account check, so the request runs if Play Services
                // and the network are still available. The picker's result arrives in the fragment
                // with REQUEST_ACCOUNT_PICKER.
                getResultsFromApi(dir, onCallBack);
            } else {
                // Start a dialog from which the user can choose an account
                fragment.startActivityForResult(
                        mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
            }
        } else {
            // Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(
                    this,
                    "This app needs to access your Google account (via Contacts).",
                    REQUEST_PERMISSION_GET_ACCOUNTS,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    /**
     * Must be set before an account has to be picked; otherwise the picker cannot be started.
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * An asynchronous task that handles the Drive API call.
     * Placing the API calls in their own task ensures the UI stays responsive.
     */
    private class MakeRequestTask extends AsyncTask<Void, Void, List<CloudStorageItem>> {
        /**
         * Each task builds its own Drive service on top of the shared credential.
         */
        private com.google.api.services.drive.Drive mService = null;

        private Exception mLastError = null;
        private String path;
        private OnCallBackImpl onCallBack;

        MakeRequestTask(GoogleAccountCredential credential, String path, OnCallBackImpl onCallBack) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            mService = new com.google.api.services.drive.Drive.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName("Drive API Android Quickstart")
                    .setRootUrl(context.getString(R.string.google_drive_root_url))
                    .build();
            this.path = path;
            this.onCallBack = onCallBack;
        }

        /**
         * Background task to call Drive API.
         *
         * @param params no parameters needed for this task.
         */
        @Override
        protected List<CloudStorageItem> doInBackground(Void... params) {
            // On success this is a list, which may be empty. After an IOException it is null and
            // the task is cancelled. A GoogleAuthException is handled the same way.
            List<CloudStorageItem> result = new ArrayList<>();
            try {
                FileList fileList = getDataFromApi(path);
                List<File> files = fileList.getItems();
                for (File file : files) {
                    CloudStorageItem googleDriveItem = new CloudStorageItem();
                    googleDriveItem.setFileId(file.getId());
                    // Folders are recognised only by the Drive folder MIME type.
                    googleDriveItem.setDir(googleDriveFolderMimeType.equals(file.getMimeType()));
                    googleDriveItem.setFileName(getFileName(file));
                    if (file.getModifiedDate() != null) {
                        // getValue is epoch milliseconds. toString gives the RFC 3339 text, which
                        // serves as a version that changes with every modification.
                        googleDriveItem.setModified(new Date(file.getModifiedDate().getValue()));
                        googleDriveItem.setVersion(file.getModifiedDate().toString());
                    }

                    if (file.getModifiedDate() != null) {
                        googleDriveItem.setModified(new Date(file.getModifiedDate().getValue()));
                        googleDriveItem.setVersion(file.getModifiedDate().toString());
                    }
                    googleDriveItem.setUrl(getFileUrl(file));
                    // getToken may block on the network and can throw GoogleAuthException, so it
                    // has to stay on this background thread. It is called once per file.
                    googleDriveItem.setToken(mCredential.getToken());
                    // Files with no stored content, e.g. native Google formats, report no size and
                    // are given 0.
                    googleDriveItem.setSize(file.getFileSize() == null ? 0 : file.getFileSize());
                    googleDriveItem.setMimeType(file.getMimeType());
                    googleDriveItem.setDeleted(false);

                    googleDriveItem.setProvider(GOOGLE_DRIVE_PROVIDER);
                    // The path is the Drive id. That id is what getFiles expects as dir when the
                    // user opens a folder.
                    googleDriveItem.setPath(file.getId());
                    // The parent is the folder that was queried, not a value read from the file.
                    googleDriveItem.setParent(path);

                    result.add(googleDriveItem);
                }
            } catch (IOException e) {
                LogUtils.error(TAG, e);
                mLastError = e;
                // Cancelling makes AsyncTask run onCancelled instead of onPostExecute, which
                // then calls onCallBack with null.
                cancel(true);
                result = null;
            } catch (GoogleAuthException e) {
                e.printStackTrace();
                mLastError = e instanceof UserRecoverableAuthException
                        ? new UserRecoverableAuthIOException((UserRecoverableAuthException) e)
                        : e;
                cancel(true);
                result = null;
            }
            return result;
        }

        /**
         * Fetch the files in the given folder that are not trashed.
         *
         * @return the list of files in the folder.
         * @throws IOException
         */
        private FileList getDataFromApi(String path) throws IOException {
            FileList result;

            Drive.Files.List request = mService.files().list();

            // Lists the direct children of the folder that are not in the trash. The path is
            // placed inside the quotes unchanged, so it must be a folder id or "root".
            request.setQ("'" + path + "' IN parents and trashed=false");

            // A single request, so only the first page of results is read. No page token is
            // followed.
            result = request.execute();

            return result;
        }

        /**
         * Binary files use their download URL. Native formats have none and use the first matching
         * export link from googleDriveExportPriorities. Returns null when neither exists.
         */
        private String getFileUrl(File file) {
            String url = null;
            if (file.getDownloadUrl() != null) {
                url = file.getDownloadUrl();
            } else {
                Map<String, String> map = file.getExportLinks();
                if (map != null) {
                    for (final String type : googleDriveExportPriorities) {
                        if (map.containsKey(type)) {
                            return file.getExportLinks().get(type);
                        }
                    }
                }
            }
            return url;
        }

        @Override
        protected void onPostExecute(List<CloudStorageItem> cloudStorageItems) {
            super.onPostExecute(cloudStorageItems);
            // Called only when the task was not cancelled. The list may be empty.
            onCallBack.onCallBack(cloudStorageItems);
        }

        @Override
        protected void onCancelled() {
            // Recoverable failures are handed to the user. Play Services problems show the error
            // dialog. Missing consent starts the consent screen on MainActivity with
            // REQUEST_AUTHORIZATION, whose result arrives in that activity. All other errors are
            // logged. Every error then reaches onCallBack as null, so the caller can end its wait.
            // A null error means the task was cancelled from outside.
            if (mLastError != null) {
                if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                    showGooglePlayServicesAvailabilityErrorDialog(
                            ((GooglePlayServicesAvailabilityIOException) mLastError)
                                    .getConnectionStatusCode());
                } else if (mLastError instanceof UserRecoverableAuthIOException) {
                    ((MainActivity) context).startActivityForResult(
                            ((UserRecoverableAuthIOException) mLastError).getIntent(),
                            GoogleDrive.REQUEST_AUTHORIZATION);
                } else {
                    Log.e(TAG, "The following error occurred:\n" + mLastError.getMessage());
                }
                onCallBack.onCallBack(null);
            } else {
                Log.e(TAG, "Request cancelled.");
            }
        }
    }
}
