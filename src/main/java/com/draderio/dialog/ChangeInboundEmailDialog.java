/*
 * Edits the local part of the user's inbound address. The field holds the part before "@", and a
 * fixed label holds "@" plus the domain; the layout also shows the fax number and a line naming
 * the current address. Save joins field and label to check the whole address, then sends only the
 * local part with UpdateInboundEmailAccountCommand when it differs from the current one. The
 * address returned by the server is stored on the cached user and passed to the caller's callback.
 * An unchanged value just closes the dialog.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.UserData;
import com.draderio.core.api.UpdateInboundEmailAccountCommand;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.helper.UIHelper;
import com.draderio.utils.DialogUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Phone dialog for the inbound e-mail, built like the tablet SettingsInboxFragment: only the part
 * before "@" is edited, the domain is a fixed label.
 */
public class ChangeInboundEmailDialog extends SimpleDialogFragment {
    public static String TAG = ChangeInboundEmailDialog.class.getSimpleName();

    private UserEntity userEntity = UserData.getInstance().getUser();

    public static ChangeInboundEmailDialog newInstance(OnCallBackImpl onCallBack) {
        ChangeInboundEmailDialog dialog = new ChangeInboundEmailDialog();
        dialog.init(R.string.cancel, R.string.save, R.string.change_inbound_email_title, onCallBack);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with dialogContent for layout parameters but not attached. It is added to
        // dialogContent only after its fields and listener are set.
        final View mRoot = inflater.inflate(R.layout.settings_inbox, dialogContent, false);

        final EditText emailEditText = (EditText) mRoot.findViewById(R.id.email_address_inbox);
        final TextView emailTextView = (TextView) mRoot.findViewById(R.id.draderio_com);
        UIHelper.fillFaxNumber((TextView) mRoot.findViewById(R.id.fax_number), false);

        ((TextView) mRoot.findViewById(R.id.change_inbox_email)).setText(getString(R.string.change_inbox_email_text, userEntity.getInboundEmail()));
        // For an inbound address name@host, the field gets "name" and the label "@host". With no
        // "@" in the address, substringBefore returns it whole and substringAfter returns an empty
        // string, so the label is just "@".
        emailEditText.setText(StringUtils.substringBefore(userEntity.getInboundEmail(), "@"));
        emailTextView.setText("@" + StringUtils.substringAfter(userEntity.getInboundEmail(), "@"));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString();
                // The full address is built only to check it; the command sends the local part.
                String emailFull = email + emailTextView.getText().toString();
                // The checks run in order, and the first failure shows its message and stops this
                // tap.
                if (StringUtils.isEmpty(email)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.email_is_required).show();
                } else if (!emailFull.matches(UI.EMAIL_REGEXP)) {
                    DialogUtils.create(getActivity(), getResources().getString(R.string.validation_message), getResources().getString(R.string.email_is_invalid)).show();
                } else if (!email.equals(StringUtils.substringBefore(userEntity.getInboundEmail(), "@"))) {
                    new CommonCommandTask<RootEntity>(new UpdateInboundEmailAccountCommand(email),
                            new OnCallBackImpl<RootEntity>() {
                                @Override
                                public void onCallBack(RootEntity object) {
                                    // The address stored is the one the server returned.
                                    userEntity.setInboundEmail(object.getInboundEmail());
                                    Helper.hideKeyboard(getActivity(), mRoot);
                                    dismiss();
                                    // The caller also gets the server's address, not the typed
                                    // local part.
                                    onCallBack.onCallBack(object.getInboundEmail());
                                }
                            }).execute();
                } else {
                    // An unchanged value is not sent.
                    Helper.hideKeyboard(getActivity(), mRoot);
                    dismiss();
                }
            }
        });

        dialogContent.addView(mRoot);
        return parentView;
    }
}
