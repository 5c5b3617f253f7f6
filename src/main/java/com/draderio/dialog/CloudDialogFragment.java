/*
 * Lets the user browse a cloud storage and pick files from it. A CloudIntegrationController fills
 * a CloudStorageAdapter, passed in from outside, with the current folder's items. Tapping a folder
 * records its parent as a back path and loads the folder, and the Back button pops that path.
 * Tapping a file updates the adapter's selection. While anything is selected, the bottom button
 * turns into Save, which queues every selected file into one BatchCommands and closes the dialog.
 * A static needClose flag, set when the account picker fails, makes the next onResume close the
 * dialog. The data set observer registered in onCreateView is removed again in onDismiss.
 */
package com.draderio.dialog;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.adapter.CloudStorageAdapter;
import com.draderio.cloud.CloudStorageItem;
import com.draderio.cloud.GoogleDrive;
import com.draderio.core.UserData;
import com.draderio.core.api.BatchCommands;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.widget.CloudIntegrationController;

public class CloudDialogFragment extends BaseDialogFragment {

    public static String TAG = CloudDialogFragment.class.getSimpleName();

    /**
     * The flag is static, so it is shared by every instance. onActivityResult sets it when the
     * account picker returns no usable account, and onResume reads and clears it.
     */
    public static boolean needClose = false;

    private CloudIntegrationController cloudIntegrationController;
    private CloudStorageAdapter cloudStorageAdapter;
    private int titleResource;

    private View mRoot;

    private Button backBtn;
    private Button cancelBtn;
    private DataSetObserver dataSetObserver;


    public static CloudDialogFragment newInstance(final CloudIntegrationController cloudIntegrationController, final CloudStorageAdapter cloudStorageAdapter, final int titleResource) {
        CloudDialogFragment dialog = new CloudDialogFragment();

        dialog.cloudIntegrationController = cloudIntegrationController;
        dialog.cloudStorageAdapter = cloudStorageAdapter;
        dialog.titleResource = titleResource;

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before dismissing so that a later dialog is not closed as well. The
        // controller's progress dialog is also hidden, and the early return skips the listing
        // request below.
        if (needClose) {
            needClose = false;
            dismiss();
            Helper.hideProgressDialog(cloudIntegrationController.progressDialog);
            return;
        }
        
        // With nothing loaded yet, the controller is asked for a listing with a null path. After a
        // rotation or a return from another screen, an adapter that already has items is left as
        // it is.
        if (cloudStorageAdapter.getCount() == 0) {
            cloudIntegrationController.selectFilesFromCloud(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRoot = inflater.inflate(R.layout.dlg_select_from_list_view, container, false);

        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // On tablets the dialog cannot be cancelled by back or an outside touch, so it only closes
        // through its own buttons.
        setCancelable(!ProfileEntity.isTablet);

        // The view with id ok_btn serves as the Cancel/Save button, and the view with id
        // cancel_btn (found next) serves as Back.
        cancelBtn = (Button) mRoot.findViewById(R.id.ok_btn);

        backBtn = (Button) mRoot.findViewById(R.id.cancel_btn);

        // Back starts hidden. The data set observer shows it once the adapter reports isBack.
        backBtn.setVisibility(View.GONE);
        backBtn.setText(R.string.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back loads the popped path and resets the bottom button to a plain Cancel
                // that only dismisses.
                cloudIntegrationController.selectFilesFromCloud(cloudStorageAdapter.popBackPath());

                cancelBtn.setText(R.string.cancel);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
        });

        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ((TextView) (mRoot.findViewById(R.id.dialog_title))).setText(titleResource);

        final ListView listView = (ListView) mRoot.findViewById(R.id.spinner_listview);

        listView.setAdapter(cloudStorageAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CloudStorageItem item = cloudStorageAdapter.getItem(i);
                // A file tap changes the selection and relabels the bottom button. A folder tap,
                // in the else branch, navigates instead.
                if (!item.isDir()) {
                    cloudStorageAdapter.updateSelected(item);
                    // The label depends on the selection size after the update. Example: selecting
                    // one file gives Save, and when updateSelected leaves the set empty it goes
                    // back to Cancel.
                    if (cloudStorageAdapter.selected.size() > 0) {
                        cancelBtn.setText(R.string.save);
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The batch callback runs once for the whole batch. It clears the
                                // cached transaction and My Docs folder lists and calls onResume
                                // on the controller's fragment so that fragment reloads its
                                // documents.
                                BatchCommands batch = new BatchCommands(new OnCallBackImpl() {
                                    @Override
                                    public void onCallBack() {
                                        if (cloudIntegrationController.getTransactionDataStorage() != null) {
                                            cloudIntegrationController.getTransactionDataStorage().resetDocumentsList();
                                        }
                                        UserData.resetMyDocsFoldersList();
                                        cloudIntegrationController.getFragment().onResume();
                                    }
                                });
                                // Each selected item is queued on the same batch. The dialog is
                                // dismissed right after queuing, without waiting for the batch to
                                // finish.
                                for (CloudStorageItem item : cloudStorageAdapter.selected) {
                                    cloudIntegrationController.selectFileFromCloud(batch, item);
                                }

                                dismiss();
                            }
                        });
                    } else {
                        cancelBtn.setText(R.string.cancel);
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismiss();
                            }
                        });
                    }
                } else {
                    // The parent is pushed before the folder is loaded, so a later Back returns to
                    // the folder being left.
                    cloudStorageAdapter.addBackPath(item.getParent());
                    cloudIntegrationController.selectFilesFromCloud(item.getPath());
                }
            }
        });

        // The observer runs on every adapter change. It attaches the empty-list text and shows
        // Back only while the adapter has a path to return to.
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                TextView emptyTextView = (TextView) mRoot.findViewById(R.id.empty_list_item);
                listView.setEmptyView(emptyTextView);
                if (cloudStorageAdapter.isBack()) {
                    backBtn.setVisibility(View.VISIBLE);
                } else {
                    backBtn.setVisibility(View.GONE);
                }
            }
        };

        cloudStorageAdapter.registerDataSetObserver(dataSetObserver);

        mRoot.findViewById(R.id.spinner_text).setVisibility(View.GONE);

        return mRoot;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The adapter comes from outside and can outlive this dialog. Unregistering stops its
        // later changes from reaching this dialog's views.
        cloudStorageAdapter.unregisterDataSetObserver(dataSetObserver);
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Google Play Services request
            case GoogleDrive.REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode != Activity.RESULT_OK) {
                    Toast.makeText(getContext(), "This app requires Google Play Services. Please install Google Play Services on your device and relaunch this app.", Toast.LENGTH_LONG).show();
                }
                break;
            // account picker request
            case GoogleDrive.REQUEST_ACCOUNT_PICKER:
                // A cancelled picker or missing extras set needClose, so the dialog closes on the
                // next onResume.
                if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
                    needClose = true;
                    break;
                }
                String accountName =
                        data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // The chosen account is saved under google_drive_account in profile_prefs and set
                // on the shared GoogleDrive credential, so later requests use that account.
                if (accountName != null) {
                    ProfileEntity.saveStringToPreference("profile_prefs", "google_drive_account", accountName);
                    GoogleDrive.mCredential.setSelectedAccountName(accountName);
                }
                break;
        }
    }
}
