/*
 * Shows a settings dialog for linking or unlinking a ZipForm account and for choosing which cloud
 * storage providers are included, either separately or both at once depending on the mode given to
 * newInstance. onCreateView builds the view, wires the listeners and then hides the sections the
 * mode does not cover. Link, unlink and checkbox changes each run a background task; its success
 * callback updates the shared userEntity, and then updateButton or updateCloudCheckBox redraws the
 * views from that entity. Restrictions for free accounts or missing ZipForm access are applied
 * last, so they override the normal state.
 */
package com.draderio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.cloud.Box;
import com.draderio.cloud.DropBox;
import com.draderio.cloud.SkyDrive;
import com.draderio.core.UserData;
import com.draderio.core.api.UnlinkZipFormMemberCommand;
import com.draderio.core.api.UpdateCloudStorageSettingsCommand;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.core.task.LinkZipFormMemberTask;
import com.draderio.dialog.ConfirmationTwoButtonDialog;
import com.draderio.dialog.SimpleDialog;
import com.draderio.dialog.SimpleDialogFragment;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;
import com.draderio.widget.CheckBoxYesNo;
import com.draderio.widget.FTextView;

import org.apache.commons.lang.StringUtils;

public class SettingsZipformDialogFragment extends SimpleDialogFragment
{
    public static String TAG = SettingsZipformDialogFragment.class.getSimpleName();

    /**
     * Mode values for newInstance; any value other than CLOUD_SETTINGS or ZIPFORM_SETTINGS is
     * handled like BOTH_SETTINGS.
     */
    public static int CLOUD_SETTINGS = 1;

    public static int ZIPFORM_SETTINGS = 2;

    public static int BOTH_SETTINGS = 3;

    /**
     * Confirmed unlink action; run by the confirmation dialog that updateButton opens, not
     * directly by a click.
     */
    private OnCallBackImpl unLinkCallback;

    private FTextView linkUnlinkButton;

    /**
     * Validates the two fields and starts the link task; only reached through linkClickListener.
     */
    private OnCallBackImpl linkCallback;

    /**
     * Shared by okButton and linkUnlinkButton so both apply the same free-account check before
     * linking.
     */
    private View.OnClickListener linkClickListener;

    private EditText usernameEditText;

    private EditText passwordEditText;

    private View mRoot;

    /**
     * Read by every view update and changed in place by the success callbacks, so the dialog
     * always redraws from this object.
     */
    private UserEntity userEntity;

    private View clearAccountInfo;

    /**
     * Read when the view is created and in updateButton to decide which buttons and sections are
     * visible.
     */
    private int mode;

    private TextView text;

    private TextView cloudText;

    private CheckBoxYesNo cloudBox;

    private CheckBoxYesNo cloudDropBox;

    private CheckBoxYesNo cloudGoogleDrive;

    private CheckBoxYesNo cloudSkyDrive;

    private CheckBoxYesNo cloudZipForm;

    public static SettingsZipformDialogFragment newInstance(int mode)
    {
        SettingsZipformDialogFragment f = new SettingsZipformDialogFragment();
        f.init(R.string.back_arrow, null, null, true, null);
        f.mode = mode;
        // Taken once when the dialog is created; later changes made here are applied to this same
        // object.
        f.userEntity = UserData.getInstance().getUser();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // Reuses a generic account layout, so the labels, hints and texts below are replaced with
        // the ZipForm strings.
        mRoot = inflater.inflate(R.layout.settings_docusign_zipform, container, false);
        TabsFragment.removeMainBarButtons();
        Helper.hideKeyboard(getActivity(), mRoot);

        ImageView logo = (ImageView)mRoot.findViewById(R.id.logo);
        TextView usernameText = (TextView)mRoot.findViewById(R.id.user_name_text);
        usernameEditText = (EditText)mRoot.findViewById(R.id.user_name);
        TextView passwordText = (TextView)mRoot.findViewById(R.id.password_text);
        passwordEditText = (EditText)mRoot.findViewById(R.id.password);
        text = (TextView)mRoot.findViewById(R.id.text);
        cloudText = (TextView)mRoot.findViewById(R.id.cloud_text);
        linkUnlinkButton = (FTextView)mRoot.findViewById(R.id.unlink_button);
        View linkButtonLayout = mRoot.findViewById(R.id.link_button_layout);
        clearAccountInfo = mRoot.findViewById(R.id.clear_account_information);

        usernameText.setText(R.string.zipform_username);
        usernameEditText.setHint(R.string.username_zipform_hint);

        passwordText.setText(R.string.zipform_password);
        passwordEditText.setHint(R.string.password_zipform_hint);

        text.setText(R.string.zipform_link_text);
        mRoot.findViewById(R.id.zipform_cloud_layout).setVisibility(View.VISIBLE);

        mRoot.findViewById(R.id.user_name_layout).setBackgroundResource(R.drawable.control_light);
        int padding = getResources().getDimensionPixelSize(R.dimen.control_padding);
        mRoot.findViewById(R.id.user_name_layout).setPadding(padding, padding, padding, padding);

        // cloud storage
        cloudZipForm = (CheckBoxYesNo)mRoot.findViewById(R.id.zipform_checkbox);
        cloudZipForm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Sends the negation of the stored flag rather than the checkbox state; the box is
                // resynced from the entity after the task succeeds or is cancelled.
                updateCloudSetting("IncludeZipForm", !userEntity.isCloudZipForm());
            }
        });

        linkCallback = new OnCallBackImpl()
        {
            @Override
            public void onCallBack(Object object)
            {
                final String userName = usernameEditText.getText().toString();
                final String password = passwordEditText.getText().toString();

                // Either field empty shows a validation message and no request is made.
                if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password))
                {
                    SimpleDialog dialog = DialogUtils.create(getActivity(), R.string.validation_message, R.string.all_fields_are_required);
                    dialog.show();
                }
                else
                {
                    new LinkZipFormMemberTask(userName, password, new OnCallBackImpl<RootEntity>()
                    {
                        @Override
                        public void onCallBack(RootEntity successEntity)
                        {
                            Helper.hideKeyboard(getActivity(), mRoot);
                            // Only the user name is kept locally; after linking, the password
                            // field shows a fixed mask set by updateButton.
                            userEntity.setZipFormUserName(userName);
                            userEntity.setLinkedToZipForm(true);
                            // Redraws the fields and swaps the button into unlink mode now that
                            // the entity says it is linked.
                            updateButton();
                            SimpleDialog dialog = DialogUtils.create(getActivity(), getResources().getString(R.string.account_link), getResources().getString(R.string.link_zipform_account_success_text));
                            dialog.show();
                        }
                    }).execute();
                }
            }
        };

        unLinkCallback = new OnCallBackImpl()
        {
            @Override
            public void onCallBack(Object object)
            {
                new CommonCommandTask<>(new UnlinkZipFormMemberCommand(), new OnCallBackImpl() {

                    @Override
                    public void onCallBack(Object object)
                    {
                        // Clearing the name and the linked flag makes updateButton empty and
                        // re-enable both fields.
                        userEntity.setZipFormUserName(null);
                        userEntity.setLinkedToZipForm(false);
                        updateButton();
                        SimpleDialog dialog = DialogUtils.create(getActivity(), getResources().getString(R.string.account_link_removed), getResources().getString(R.string.unlink_zipform_account_success_text));
                        dialog.show();
                    }
                }).execute();
            }
        };

        linkClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Free accounts get an upgrade message instead of a link attempt, whichever button
                // was tapped.
                if (userEntity.isFree())
                {
                    SimpleDialog dialog = DialogUtils.create(getActivity(), "", getString(R.string.upgrade_your_account_zipform_text));
                    dialog.show();
                }
                else
                {
                    linkCallback.onCallBack(null);
                }
            }
        };

        // Default link wiring; updateButton and the mode branch below may hide okButton and use
        // linkUnlinkButton instead.
        okButton.setText(R.string.link);
        okButton.setOnClickListener(linkClickListener);
        linkButtonLayout.setVisibility(View.GONE);
        linkUnlinkButton.setVisibility(View.VISIBLE);

        // Must run after linkClickListener and unLinkCallback are assigned, because it installs
        // them as click targets.
        updateButton();

        cloudDropBox = (CheckBoxYesNo)mRoot.findViewById(R.id.dropbox_checkbox);
        cloudBox = (CheckBoxYesNo)mRoot.findViewById(R.id.box_checkbox);
        cloudGoogleDrive = (CheckBoxYesNo)mRoot.findViewById(R.id.googledrive_checkbox);
        cloudSkyDrive = (CheckBoxYesNo)mRoot.findViewById(R.id.skydrive_checkbox);

        // Placed after all five checkbox fields are assigned; cloudZipForm was found earlier, and
        // the others only just above.
        updateCloudCheckBox();

        cloudDropBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                updateCloudSetting("IncludeDropbox", !userEntity.isCloudDropBox());
            }
        });

        cloudBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                updateCloudSetting("IncludeBox", !userEntity.isCloudBox());
            }
        });
        cloudGoogleDrive.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                updateCloudSetting("IncludeGoogleDrive", !userEntity.isCloudGoogleDrive());
            }
        });
        cloudSkyDrive.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                updateCloudSetting("IncludeSkyDrive", !userEntity.isCloudSkyDrive());
            }
        });

        clearAccountInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is cleared until the user confirms in this dialog.
                SimpleDialog dialog = new SimpleDialog(getActivity(), "",
                        getString(R.string.remove_authentication), true, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = getActivity();
                        // Each provider is unlinked in turn, and the stored Google Drive account
                        // name is removed from the profile preferences.
                        DropBox dropBox = new DropBox(context);
                        dropBox.unlink();

                        Box box = new Box(context);
                        box.unlink();

                        // The callback is empty, so nothing happens when the SkyDrive unlink
                        // completes.
                        SkyDrive skyDrive = new SkyDrive(context, new OnCallBackImpl() {
                            @Override
                            public void onCallBack(Object object) { }
                        });
                        skyDrive.unlink();

                        ProfileEntity.removeStringFromPreference("profile_prefs", "google_drive_account");

                        // The sync manager is created before CookieManager is used, as older
                        // Android versions require; removeAllCookie then clears every WebView
                        // cookie, not only the providers'.
                        CookieSyncManager.createInstance(context);
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeAllCookie();
                    }
                });
                dialog.show();
            }
        });
        

        View zipformSettingsLayout = mRoot.findViewById(R.id.settings_zipform);
        View cloudSettingsLayout = mRoot.findViewById(R.id.settings_cloud_storage);

        // Each branch shows only its sections and then applies its access restrictions last, so
        // they override what updateButton set up.
        logo.setVisibility(View.GONE);
        if (mode == ZIPFORM_SETTINGS)
        {
            zipformSettingsLayout.setVisibility(View.VISIBLE);
            cloudSettingsLayout.setVisibility(View.GONE);

            titleTextView.setText(R.string.zip_form_plus);

            // On phones with no linked account, okButton is the link action and linkUnlinkButton
            // is hidden.
            if ((!ProfileEntity.isTablet) && (!userEntity.isLinkedToZipForm()))
            {
                linkUnlinkButton.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);
                okButton.setText(R.string.link);
                okButton.setOnClickListener(linkClickListener);
            }

            disableZipForm();
        }
        else if (mode == CLOUD_SETTINGS)
        {
            zipformSettingsLayout.setVisibility(View.GONE);
            cloudSettingsLayout.setVisibility(View.VISIBLE);

            titleTextView.setText(R.string.cloud_storage);

            disableCloud();
        }
        else
        {
            mRoot.findViewById(R.id.zipform_settings_text).setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.cloud_settings_text).setVisibility(View.VISIBLE);
            // With both sections shown, the section captions replace the dialog header.
            dialogHeader.setVisibility(View.GONE);
            zipformSettingsLayout.setVisibility(View.VISIBLE);
            cloudSettingsLayout.setVisibility(View.VISIBLE);
            disableZipForm();
            disableCloud();
        }

        LinearLayout dialogContent = (LinearLayout)parentView.findViewById(R.id.dialog_content);
        // The inflated settings are placed inside the container of the base dialog, and the base
        // dialog's view is what gets returned.
        dialogContent.addView(mRoot);

        return parentView;
    }

    /**
     * Sets every box from the entity flags; it is the single place that brings the checkboxes back
     * in line with the stored state.
     */
    private void updateCloudCheckBox()
    {
        cloudZipForm.setChecked(userEntity.isCloudZipForm());
        cloudDropBox.setChecked(userEntity.isCloudDropBox());
        cloudBox.setChecked(userEntity.isCloudBox());
        cloudGoogleDrive.setChecked(userEntity.isCloudGoogleDrive());
        cloudSkyDrive.setChecked(userEntity.isCloudSkyDrive());
    }

    /**
     * Only free accounts are affected. The four provider boxes are unchecked and disabled in the
     * view only, and the entity keeps its flags; the ZipForm box is left to disableZipForm.
     */
    private void disableCloud()
    {
        if (userEntity.isFree())
        {
            cloudDropBox.setChecked(false);
            cloudDropBox.setEnabled(false);
            cloudBox.setChecked(false);
            cloudBox.setEnabled(false);
            cloudGoogleDrive.setChecked(false);
            cloudGoogleDrive.setEnabled(false);
            cloudSkyDrive.setChecked(false);
            cloudSkyDrive.setEnabled(false);
            clearAccountInfo.setVisibility(View.GONE);
            cloudText.setText(R.string.cloud_storage_disabled_settings_text);
        }
    }

    private void disableZipForm()
    {
        // Without ZipForm access, the ZipForm box and both credential fields are disabled.
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        if (!userEntity.isCanAccessZipForm())
        {
            cloudZipForm.setChecked(false);
            cloudZipForm.setEnabled(false);

            usernameEditText.setEnabled(false);
            passwordEditText.setEnabled(false);

            linkUnlinkButton.setVisibility(View.INVISIBLE);
            text.setText(R.string.zipform_disabled_link_text);
        }
    }

    private void updateCloudSetting(String attribute, boolean value)
    {
        // The value is sent as "true" or "false" via String.valueOf. If the task is cancelled,
        // onCancelled resyncs the boxes so a toggled checkbox goes back to the stored flag.
        new CommonCommandTask<RootEntity>(new UpdateCloudStorageSettingsCommand(attribute, String.valueOf(value)), new OnCallBackImpl<RootEntity>()
        {
            @Override
            public void onCallBack(RootEntity object)
            {
                // On success the matching local flag is set to the value that was sent. An
                // attribute name not listed here leaves the entity unchanged but still re-syncs
                // the boxes.
                if (StringUtils.equals(attribute, "IncludeBox"))
                    userEntity.setCloudBox(value);
                else if (StringUtils.equals(attribute, "IncludeDropbox"))
                    userEntity.setCloudDropBox(value);
                else if (StringUtils.equals(attribute, "IncludeGoogleDrive"))
                    userEntity.setCloudGoogleDrive(value);
                else if (StringUtils.equals(attribute, "IncludeSkyDrive"))
                    userEntity.setCloudSkyDrive(value);
                else if (StringUtils.equals(attribute, "IncludeZipForm"))
                    userEntity.setCloudZipForm(value);
                
                updateCloudCheckBox();
            }
        })
        {
            @Override
            protected void onCancelled()
            {
                super.onCancelled();
                updateCloudCheckBox();
            }
        }.execute();
    }

    /**
     * Sets up the link/unlink control from isLinkedToZipForm. Its button visibility changes apply
     * only to ZIPFORM_SETTINGS on phones; in other cases visibility is left as it is.
     */
    private void updateButton()
    {
        if (userEntity.isLinkedToZipForm())
        {
            linkUnlinkButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Unlinking runs only through unLinkCallback, after the user confirms in this
                    // dialog.
                    ConfirmationTwoButtonDialog confirmationTwoButtonDialog = ConfirmationTwoButtonDialog.newInstance(R.string.unlink_zipform_account_title, getString(R.string.unlink_zipform_account_text), getString(R.string.unlink_zipform_account_btn), unLinkCallback);
                    confirmationTwoButtonDialog.show(getFragmentManager(), "dialog");
                }
            });

            linkUnlinkButton.setText(R.string.unlink_zipform_account_btn);
            usernameEditText.setText(userEntity.getZipFormUserName());
            // A fixed mask is shown because the real password is never stored on the entity.
            passwordEditText.setText("*******");
            usernameEditText.setEnabled(false);
            passwordEditText.setEnabled(false);

            if ((mode == ZIPFORM_SETTINGS) && (!ProfileEntity.isTablet))
            {
                linkUnlinkButton.setVisibility(View.VISIBLE);
                okButton.setVisibility(View.GONE);
            }
        }
        else
        {
            linkUnlinkButton.setOnClickListener(linkClickListener);

            linkUnlinkButton.setText(R.string.link_zipform_account_btn);
            // Fields are cleared and enabled so new credentials can be typed.
            usernameEditText.setText(null);
            passwordEditText.setText(null);
            usernameEditText.setEnabled(true);
            passwordEditText.setEnabled(true);

            if ((mode == ZIPFORM_SETTINGS) && (!ProfileEntity.isTablet))
            {
                linkUnlinkButton.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
