/*
 * Shows the user's current e-mail in the edit field that SimpleDialogFragment provides, checks the
 * typed address when Save is tapped, and sends it with UpdateEmailCommand only when it differs
 * from the current one. When the command's task calls back, the cached user and the stored sign-in
 * name are updated, the dialog closes, and the new address is passed to the caller's callback.
 * newInstance sets the buttons, title, callback and prefilled text before onCreateView runs.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.UserData;
import com.draderio.core.api.UpdateEmailCommand;
import com.draderio.core.dao.DBAdapter;
import com.draderio.core.entity.CredentialsEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Phone dialog for the account e-mail, with the checks and update of the tablet profile pane. The
 * caller's callback runs after the server has taken the new address.
 */
public class ChangeEmailDialog extends SimpleDialogFragment {
    public static String TAG = ChangeEmailDialog.class.getSimpleName();

    /**
     * Read from UserData when the dialog object is created. newInstance reads its e-mail to
     * prefill the field, and the success path writes the new address into it.
     */
    private UserEntity userEntity = UserData.getInstance().getUser();

    public static ChangeEmailDialog newInstance(OnCallBackImpl onCallBack) {
        ChangeEmailDialog dialog = new ChangeEmailDialog();
        dialog.init(R.string.cancel, R.string.save, R.string.change_email_title, onCallBack);
        // The field starts with the address held by userEntity, so an untouched field matches it
        // exactly and takes the no-change path on Save.
        dialog.showEditField(R.string.email, R.string.change_email_hint, dialog.userEntity.getEmail());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View parentView = super.onCreateView(inflater, container, savedInstanceState);
        final EditText emailEditText = (EditText) parentView.findViewById(R.id.edit_text);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = emailEditText.getText().toString();
                if (StringUtils.isEmpty(email)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.email_is_required).show();
                } else if (!email.equals(userEntity.getEmail()) && !email.matches(UI.EMAIL_REGEXP)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.email_is_invalid).show();
                } else if (email.equals(userEntity.getEmail())) {
                    // An unchanged address is not sent.
                    Helper.hideKeyboard(getActivity(), parentView);
                    dismiss();
                } else {
                    // The cached user and the stored credentials change only inside the task's
                    // callback, after the command has run. Nothing here handles a failed command.
                    new CommonCommandTask<RootEntity>(new UpdateEmailCommand(email), new OnCallBackImpl() {
                        @Override
                        public void onCallBack(Object object) {
                            userEntity.setEmail(email);
                            // The stored sign-in name follows the new address, keeping its host.
                            DBAdapter dbAdapter = new DBAdapter(getActivity());
                            CredentialsEntity credentials = dbAdapter.findCredentials();
                            String host = Helper.getHostByUserName(credentials.getUsername());
                            // The stored name is rebuilt from the new address plus the host part
                            // taken from the old name. For a host part H, the stored name becomes
                            // email + H; when H is blank, the new address alone is stored.
                            dbAdapter.updateUser(StringUtils.isBlank(host) ? email : email + host, null, null);
                            Helper.hideKeyboard(getActivity(), parentView);
                            dismiss();
                            // The caller receives the typed address string, not the command's
                            // result.
                            onCallBack.onCallBack(email);
                        }
                    }).execute();
                }
            }
        });
        return parentView;
    }
}
