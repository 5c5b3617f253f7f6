/*
 * Shows a dialog that links, updates or unlinks the user's external form account, chosen by an
 * action code. Unlink mode shows a message with its own Unlink and Cancel buttons and sends an
 * unlink command. Link and update modes show email and password fields and use the frame's OK
 * button to start the same link task. On success the shared user record is marked as linked with
 * that email, and a confirmation dialog tells the caller when its button is tapped.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.UserData;
import com.draderio.core.api.UnlinkZipFormMemberCommand;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.core.task.LinkZipFormMemberTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;

import org.apache.commons.lang.StringUtils;

public class ZipFormDialog extends SimpleDialogFragment {

    public static String TAG = ZipFormDialog.class.getSimpleName();

    private View mRoot;

    /**
     * Other values get the empty string as title and body and no OK label.
     */
    public static final int ACTION_LINK = 1;
    public static final int ACTION_UPDATE = 2;
    public static final int ACTION_UNLINK = 3;

    private int action;

    private EditText emailEditText;
    private EditText passwordEditText;

    public static ZipFormDialog newInstance(int action, OnCallBackImpl onCallBack) {

        ZipFormDialog dialog = new ZipFormDialog();

        // For ACTION_UNLINK both the cancel label and, through getOkButtonText, the OK label are
        // null, because this mode draws its own buttons inside the content area.
        dialog.init(
                action == ACTION_UNLINK ? null : R.string.cancel,
                getOkButtonText(action),
                getTitleText(action),
                onCallBack);

        dialog.action = action;
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        // Both branches inflate the same layout. Unlink mode fills in the message and adds two
        // buttons to its buttons container.
        if (action == ACTION_UNLINK) {
            mRoot = inflater.inflate(R.layout.dlg_link_zipform_view, container, false);
            TextView textTextView = (TextView) mRoot.findViewById(R.id.link_update_zipform_account_text);
            textTextView.setText(getDialogText(action));

            LinearLayout buttons = (LinearLayout) mRoot.findViewById(R.id.buttons);
            // The buttons sit side by side when the static ProfileEntity.isTablet flag is set, and
            // are stacked otherwise.
            buttons.setOrientation(ProfileEntity.isTablet ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            buttons.addView(createButton(R.string.unlink, R.color.red_btn_color, R.color.red_btn_color_press,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The caller's callback goes straight to the command task, so the
                            // caller gets the command's result. The dialog closes at once, without
                            // waiting for it.
                            new CommonCommandTask<>(new UnlinkZipFormMemberCommand(), onCallBack).execute();
                            dismiss();
                        }
                    }));
            buttons.addView(createButton(R.string.cancel, R.color.gray_btn_color, R.color.gray_btn_color_press,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    }));

        } else {
            mRoot = inflater.inflate(R.layout.dlg_link_zipform_view, container, false);
            TextView textTextView = (TextView) mRoot.findViewById(R.id.link_update_zipform_account_text);

            emailEditText = (EditText) mRoot.findViewById(R.id.email);
            passwordEditText = (EditText) mRoot.findViewById(R.id.password);

            textTextView.setText(getDialogText(action));

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // The email is not trimmed, so only truly empty text fails. For example " "
                    // passes this check and is sent as it is.
                    final String email = emailEditText.getText().toString();

                    if (StringUtils.isEmpty(email)) {
                        DialogUtils.create(getActivity(), R.string.validation_message, R.string
                                .username_is_required).show();
                    } else {
                        final String password = passwordEditText.getText().toString();

                        if (StringUtils.isEmpty(password)) {
                            DialogUtils.create(getActivity(), R.string.validation_message, R.string
                                    .password_is_required).show();
                        } else {
                            // Link and update both run this same task; the action code changes
                            // only the texts shown.
                            new LinkZipFormMemberTask(email, password, new OnCallBackImpl<RootEntity>() {
                                @Override
                                public void onCallBack(RootEntity successEntity) {

                                    // On success the dialog closes before the shared user record
                                    // changes and the confirmation appears. The caller is
                                    // notified, with null, only when the confirmation's button is
                                    // tapped.
                                    Helper.hideKeyboard(getActivity(), mRoot);

                                    dismiss();

                                    // The user record in the shared UserData singleton is updated
                                    // here, so the rest of the app sees the account as linked with
                                    // this email without reloading it.
                                    UserData.getInstance().getUser().setLinkedToZipForm(true);
                                    UserData.getInstance().getUser().setZipFormUserName(email);

                                    final SimpleDialog dialog = DialogUtils.create(getActivity(),
                                            getResources().getString(R.string.account_link),
                                            getResources().getString(R.string.link_zipform_account_success_text));

                                    dialog.setPositiveButton(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            onCallBack.onCallBack(null);
                                            dialog.cancel();
                                        }
                                    });

                                    dialog.show();
                                }
                            }).execute();
                        }
                    }
                }
            });
        }

        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);

        return parentView;
    }

    /**
     * Maps an action to its title string, and falls back to the empty string for unknown codes.
     */
    private static int getTitleText(int action) {
        int textRes = R.string.empty;
        switch (action) {
            case ACTION_LINK:
                textRes = R.string.link_zipform_account_title;
                break;
            case ACTION_UPDATE:
                textRes = R.string.update_zipform_account_title;
                break;
            case ACTION_UNLINK:
                textRes = R.string.unlink_zipform_account_title;
                break;
        }
        return textRes;
    }

    /**
     * Returns Integer so that null is possible: unlink and any unknown code get no OK label.
     */
    private static Integer getOkButtonText(int action) {
        Integer textRes = null;
        switch (action) {
            case ACTION_LINK:
                textRes = R.string.link;
                break;
            case ACTION_UPDATE:
                textRes = R.string.save;
                break;
        }
        return textRes;
    }

    /**
     * Maps an action to the body text shown above the fields or buttons, with the empty string for
     * unknown codes.
     */
    private static int getDialogText(int action) {
        int textRes = R.string.empty;
        switch (action) {
            case ACTION_LINK:
                textRes = R.string.link_zipform_account_text;
                break;
            case ACTION_UPDATE:
                textRes = R.string.update_zipform_account_text;
                break;
            case ACTION_UNLINK:
                textRes = R.string.unlink_zipform_account_text;
                break;
        }
        return textRes;
    }

}
