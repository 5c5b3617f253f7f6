package com.draderio.fragments;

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
import com.draderio.helper.Helper;
import com.draderio.helper.UIHelper;
import com.draderio.utils.DialogUtils;

import org.apache.commons.lang.StringUtils;

public class SettingsInboxFragment extends BaseFragment {
    public static String TAG = SettingsInboxFragment.class.getSimpleName();


    /**
     * Read once from UserData. Both the initial split and the "unchanged" check use its inbound
     * email, and the save callback writes the new address back to it.
     */
    private UserEntity userEntity = UserData.getInstance().getUser();

    private EditText emailEditText;
    private TextView emailTextView;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(R.layout.settings_inbox, container, false);

        Helper.hideKeyboard(getActivity(), mRoot);
        emailEditText = (EditText) mRoot.findViewById(R.id.email_address_inbox);
        emailTextView = (TextView) mRoot.findViewById(R.id.draderio_com);
        TextView faxNumberTextView = (TextView) mRoot.findViewById(R.id.fax_number);
        UIHelper.fillFaxNumber(faxNumberTextView, false);

        ((TextView) mRoot.findViewById(R.id.change_inbox_email)).setText(getString(R.string.change_inbox_email_text, userEntity.getInboundEmail()));
        emailEditText.setText(StringUtils.substringBefore(userEntity.getInboundEmail(), "@"));
        // If the stored address has no "@", substringAfter returns an empty string, so the label
        // shows a bare "@".
        emailTextView.setText("@" + StringUtils.substringAfter(userEntity.getInboundEmail(), "@"));
        // Other main bar buttons are removed first, so Save is the only one shown on this screen.
        TabsFragment.removeMainBarButtons();
        TabsFragment.addMainBarTextButtons(getActivity(), R.string.save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEditText.getText().toString();
                String emailFull = email + emailTextView.getText().toString();
                if (StringUtils.isEmpty(email)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.email_is_required).show();
                } else if (!emailFull.matches(UI.EMAIL_REGEXP)) {
                    DialogUtils.create(getActivity(), getResources().getString(R.string.validation_message), getResources().getString(R.string.email_is_invalid)).show();
                } else if (!email.equals(StringUtils.substringBefore(userEntity.getInboundEmail(), "@"))) {
                    new CommonCommandTask<RootEntity>(new UpdateInboundEmailAccountCommand(email),
                            new OnCallBackImpl<RootEntity>() {
                                @Override
                                public void onCallBack(RootEntity object) {
                                    // Stores the address the server returned rather than the one
                                    // built locally, then hides the keyboard.
                                    userEntity.setInboundEmail(object.getInboundEmail());
                                    Helper.hideKeyboard(getActivity(), mRoot);
                                }
                            }).execute();
                }
            }
        });
        return mRoot;
    }

}
