/*
 * Links or unlinks the user's DocuSign account from a settings screen, using the shared user
 * entity's login flag to decide which mode the form is in. Two callbacks are built once in
 * onCreateView and kept in fields. The link callback validates the entered email and password and
 * runs the link task, and the unlink callback runs the unlink task. updateButton rewires the
 * single button, its label and the input fields for the current mode. Each task's success callback
 * updates the entity and calls updateButton again, so the screen toggles between the two modes.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.UserData;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.LinkDocuSignAccountTask;
import com.draderio.core.task.UnLinkDocuSignAccountTask;
import com.draderio.dialog.ConfirmationTwoButtonDialog;
import com.draderio.dialog.SimpleDialog;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;
import com.draderio.widget.FButton;

import org.apache.commons.lang.StringUtils;

public class SettingsDocusignFragment extends BaseFragment {

    public static String TAG = SettingsDocusignFragment.class.getSimpleName();
    private UserEntity userEntity = UserData.getInstance().getUser();
    private EditText usernameEditText;
    private EditText passwordEditText;
    private FButton linkUnlinkButton;
    /**
     * Kept as fields so the task callbacks created inside them can pass both back to updateButton
     * after a mode change.
     */
    private OnCallBackImpl linkCallback;
    private OnCallBackImpl unLinkCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(R.layout.settings_docusign_zipform, container, false);

        TabsFragment.removeMainBarButtons();
        Helper.hideKeyboard(getActivity(), mRoot);

        ImageView logo = (ImageView) mRoot.findViewById(R.id.logo);
        TextView usernameText = (TextView) mRoot.findViewById(R.id.user_name_text);
        usernameEditText = (EditText) mRoot.findViewById(R.id.user_name);
        TextView passwordText = (TextView) mRoot.findViewById(R.id.password_text);
        passwordEditText = (EditText) mRoot.findViewById(R.id.password);
        TextView text = (TextView) mRoot.findViewById(R.id.text);
        linkUnlinkButton = (FButton) mRoot.findViewById(R.id.link_button);

        usernameText.setText(R.string.docusign_email);
        passwordText.setText(R.string.docusign_password);
        usernameEditText.setHint(R.string.email_docusign_hint);
        passwordEditText.setHint(R.string.password_docusign_hint);
        text.setText(R.string.docusign_link_text);
        logo.setImageResource(R.drawable.docu_sign_settings);

        linkCallback = new OnCallBackImpl() {

            @Override
            public void onCallBack(Object object) {
                final String email = usernameEditText.getText().toString();
                final String password = passwordEditText.getText().toString();
                // Both fields are required; nothing is sent if either one is empty.
                if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {
                    SimpleDialog dialog = DialogUtils.create(getActivity(), R.string.validation_message, R.string.all_fields_are_required);
                    dialog.show();
                } else {
                    new LinkDocuSignAccountTask(email, password, new OnCallBackImpl() {

                        @Override
                        public void onCallBack(Object object) {
                            Helper.hideKeyboard(getActivity(), mRoot);
                            // The entity is updated only in the task's success callback, and then
                            // updateButton switches the button to unlink mode.
                            userEntity.setDocuSignEmail(email);
                            userEntity.setHasDocuSignLogin(true);
                            updateButton(linkCallback, unLinkCallback);
                        }
                    }).execute();
                }
            }
        };

        unLinkCallback = new OnCallBackImpl() {

            @Override
            public void onCallBack(Object object) {
                new UnLinkDocuSignAccountTask(new OnCallBackImpl() {

                    @Override
                    public void onCallBack(Object object) {
                        // Clearing the flag and the stored info is what makes the following
                        // updateButton call show link mode again.
                        userEntity.setHasDocuSignLogin(false);
                        userEntity.setDocuSignInfo(null);
                        updateButton(linkCallback, unLinkCallback);
                    }
                }).execute();
            }
        };

        // Sets the initial mode from the stored login flag.
        updateButton(linkCallback, unLinkCallback);

        return mRoot;
    }

    /**
     * Chooses the mode from isHasDocuSignLogin on each call and replaces the button's previous
     * click listener, so only the current mode's action is wired.
     */
    private void updateButton(OnCallBackImpl linkCallback, OnCallBackImpl unLinkCallback) {
        if (userEntity.isHasDocuSignLogin()) {
            linkUnlinkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Unlinking goes through a confirmation dialog, which is given unLinkCallback
                    // as its action.
                    ConfirmationTwoButtonDialog confirmationTwoButtonDialog = ConfirmationTwoButtonDialog.newInstance(R.string.unlink_docusign_account, getString(R.string.unlink_docusign_account_text),
                            getString(R.string.unlink_docusign_account), unLinkCallback);
                    confirmationTwoButtonDialog.show(getFragmentManager(), "dialog");
                }
            });

            linkUnlinkButton.setText(R.string.unlink_docusign_account);
            usernameEditText.setText(userEntity.getDocuSignEmail());
            // In linked mode the fields show the stored email and a fixed masked string rather
            // than any saved password, and both are disabled so they can't be edited.
            passwordEditText.setText("*******");
            usernameEditText.setEnabled(false);
            passwordEditText.setEnabled(false);

        } else {
            linkUnlinkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Free accounts get an upgrade message instead of a link attempt.
                    if (userEntity.isFree()) {
                        SimpleDialog dialog = DialogUtils.create(getActivity(), "", getString(R.string.upgrade_your_account_text));
                        dialog.show();
                    } else {
                        linkCallback.onCallBack(null);
                    }
                }
            });
            linkUnlinkButton.setText(R.string.link_docusign_account);

            // Clearing and re-enabling the fields after an unlink lets a new email and password be
            // entered.
            usernameEditText.setText(null);
            passwordEditText.setText(null);
            usernameEditText.setEnabled(true);
            passwordEditText.setEnabled(true);
        }
    }
}
