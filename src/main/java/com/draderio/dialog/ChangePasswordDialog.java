/*
 * Collects the old and new password and, when both are filled, runs UpdatePasswordTask with them.
 * On completion it hides the keyboard, shows a confirmation, closes, and notifies the caller if a
 * callback was given. SettingsPasswordFragment uses the same layout and check, but keeps its pane
 * open and clears the fields instead.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.draderio.R;
import com.draderio.core.task.UpdatePasswordTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Phone dialog that changes the account password with UpdatePasswordTask. The callback may be
 * null; a wrong old or invalid new password is reported by the task.
 */
public class ChangePasswordDialog extends SimpleDialogFragment {
    public static String TAG = ChangePasswordDialog.class.getSimpleName();

    public static ChangePasswordDialog newInstance(OnCallBackImpl onCallBack) {
        ChangePasswordDialog dialog = new ChangePasswordDialog();
        dialog.init(R.string.cancel, R.string.save, R.string.change_password_title, onCallBack);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        final View mRoot = inflater.inflate(R.layout.change_password, dialogContent, false);
        final EditText oldPasswordEditText = (EditText) mRoot.findViewById(R.id.old_password);
        final EditText newPasswordEditText = (EditText) mRoot.findViewById(R.id.new_password);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordEditText.getText().toString();
                String newPassword = newPasswordEditText.getText().toString();
                // Only emptiness is checked here. Any other rule on the passwords, and a wrong old
                // password, are left to the task.
                if (StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(newPassword)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.password_is_required).show();
                } else {
                    new UpdatePasswordTask(oldPassword, newPassword, new OnCallBackImpl() {
                        @Override
                        public void onCallBack(Object object) {
                            Helper.hideKeyboard(getActivity(), mRoot);
                            // The confirmation is built on the activity, not on this dialog, so it
                            // stays visible after the dismiss on the next line.
                            new SimpleDialog(getActivity(), "", getString(R.string.password_change_was_successful), true, false, null).show();
                            dismiss();
                            // newInstance accepts a null callback, so the call is guarded.
                            if (onCallBack != null) {
                                onCallBack.onCallBack(null);
                            }
                        }
                    }).execute();
                }
            }
        });

        dialogContent.addView(mRoot);
        return parentView;
    }
}
