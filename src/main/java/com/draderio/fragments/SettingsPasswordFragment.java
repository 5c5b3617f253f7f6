/*
 * Shows the change_password layout as a settings pane and replaces the main bar buttons with a
 * single Save action. Save checks that both fields are filled and runs UpdatePasswordTask. When
 * the task calls back, the fields are cleared, the keyboard is hidden and a confirmation is shown,
 * and the pane stays open. ChangePasswordDialog runs the same steps but closes itself instead.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.draderio.R;
import com.draderio.core.task.UpdatePasswordTask;
import com.draderio.dialog.SimpleDialog;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Tablet settings pane that changes the account password with UpdatePasswordTask, saved from the
 * main bar like the other panes.
 */
public class SettingsPasswordFragment extends BaseFragment {
    public static String TAG = SettingsPasswordFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Stored in mRoot, which the Save listener uses and which is returned as this pane's view.
        // It is inflated without being attached, and the fragment's container adds it.
        mRoot = inflater.inflate(R.layout.change_password, container, false);

        Helper.hideKeyboard(getActivity(), mRoot);
        final EditText oldPasswordEditText = (EditText) mRoot.findViewById(R.id.old_password);
        final EditText newPasswordEditText = (EditText) mRoot.findViewById(R.id.new_password);

        // Buttons left on the main bar are removed first, so this pane's Save button does not sit
        // beside them.
        TabsFragment.removeMainBarButtons();
        TabsFragment.addMainBarTextButtons(getActivity(), R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordEditText.getText().toString();
                String newPassword = newPasswordEditText.getText().toString();
                if (StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(newPassword)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.password_is_required).show();
                } else {
                    new UpdatePasswordTask(oldPassword, newPassword, new OnCallBackImpl() {
                        @Override
                        public void onCallBack(Object object) {
                            // The fields are emptied because the pane stays on screen after a
                            // successful change.
                            oldPasswordEditText.setText("");
                            newPasswordEditText.setText("");
                            Helper.hideKeyboard(getActivity(), mRoot);
                            new SimpleDialog(getActivity(), "", getString(R.string.password_change_was_successful), true, false, null).show();
                        }
                    }).execute();
                }
            }
        });
        return mRoot;
    }
}
