/*
 * Builds one dialog for three account actions, chosen by the action code given to newInstance:
 * link, update or unlink. Three switch helpers pick the title, the OK button text and the body
 * text. onCreateView inflates one of two layouts: unlink gets its own red Unlink and gray Cancel
 * buttons, while link and update use the inherited OK button with an email and password form that
 * is checked before a link task runs. Either layout ends up inside the parent's dialog_content
 * container.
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
import com.draderio.core.entity.DocuSignInfo;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.task.LinkDocuSignAccountTask;
import com.draderio.core.task.UnLinkDocuSignAccountTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;

import org.apache.commons.lang.StringUtils;

public class LinkDocuSignDialog extends SimpleDialogFragment {
    public static String TAG = LinkDocuSignDialog.class.getSimpleName();
    /**
     * These are the action codes. Any other value falls through the helpers to an empty title,
     * empty body text and no OK text.
     */
    public static final int ACTION_LINK = 1;
    public static final int ACTION_UPDATE = 2;
    public static final int ACTION_UNLINK = 3;
    private View mRoot;
    private int action;
    private EditText emailEditText;
    private EditText passwordEditText;

    public static LinkDocuSignDialog newInstance(int action, OnCallBackImpl onCallBack) {
        LinkDocuSignDialog linkDocuSignDialog = new LinkDocuSignDialog();
        // Unlink passes no cancel text and, through getOkButtonText, no OK text, because its
        // layout carries its own buttons.
        linkDocuSignDialog.init(action == ACTION_UNLINK ? null : R.string.cancel,
                getOkButtonText(action), getTitleText(action), onCallBack);
        // Stored after init; onCreateView branches on it.
        linkDocuSignDialog.action = action;
        return linkDocuSignDialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        if (action == LinkDocuSignDialog.ACTION_UNLINK) {
            // Inflated detached so it can be added to dialog_content at the end, as in the other
            // branch.
            mRoot = inflater.inflate(R.layout.dlg_unlink_docu_sign_view, container, false);
            TextView textTextView = (TextView) mRoot.findViewById(R.id.link_update_docusign_account_text);
            textTextView.setText(getDialogText(action));
            LinearLayout buttons = (LinearLayout) mRoot.findViewById(R.id.buttons);
            buttons.setOrientation(ProfileEntity.isTablet ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

            buttons.addView(createButton(R.string.unlink, R.color.red_btn_color, R.color.red_btn_color_press,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // The caller's callback goes straight to the task, and the dialog
                            // closes at once without waiting for the task.
                            new UnLinkDocuSignAccountTask(onCallBack).execute();
                            dismiss();
                        }
                    }));
            buttons.addView(createButton(R.string.cancel, R.color.gray_btn_color, R.color.gray_btn_color_press,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            dismiss();
                        }
                    }));

        } else {
            mRoot = inflater.inflate(R.layout.dlg_link_docu_sign_view, container, false);
            TextView textTextView = (TextView) mRoot.findViewById(R.id.link_update_docusign_account_text);
            emailEditText = (EditText) mRoot.findViewById(R.id.email);
            passwordEditText = (EditText) mRoot.findViewById(R.id.password);

            textTextView.setText(getDialogText(action));
            // Only this branch wires okButton, since the unlink branch has no OK text.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final String email = emailEditText.getText().toString();
                    // StringUtils.isEmpty treats only null and "" as empty, so an email made of
                    // spaces passes and is sent to the link task.
                    if (StringUtils.isEmpty(email)) {
                        SimpleDialog error = DialogUtils.create(getActivity(),
                                R.string.validation_message, R.string.email_is_required);
                        error.show();
                    } else {
                        final String password = passwordEditText.getText().toString();
                        // The password is checked only after the email passes, so at most one
                        // validation dialog shows per click.
                        if (StringUtils.isEmpty(password)) {
                            SimpleDialog error = DialogUtils.create(getActivity(),
                                    R.string.validation_message, R.string.password_is_required);
                            error.show();
                        } else {
                            new LinkDocuSignAccountTask(email, password, new OnCallBackImpl<DocuSignInfo>() {
                                @Override
                                public void onCallBack(DocuSignInfo successEntity) {
                                    // The caller gets null rather than the DocuSignInfo, and the
                                    // keyboard is hidden before the dialog is dismissed.
                                    LinkDocuSignDialog.this.onCallBack.onCallBack(null);
                                    Helper.hideKeyboard(getActivity(), mRoot);
                                    LinkDocuSignDialog.this.dismiss();
                                }
                            }).execute();
                        }
                    }
                }
            });
        }

        // Runs for both branches, using the container found in the parent view returned by
        // super.onCreateView.
        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);

        return parentView;
    }

    /**
     * Maps the action code to the title string. For example, ACTION_UPDATE (2) gives the update
     * title, and an unknown code such as 0 gives R.string.empty.
     */
    private static int getTitleText(final int action) {
        switch (action) {
            case ACTION_LINK:
                return R.string.link_docusign_account_title;
            case ACTION_UPDATE:
                return R.string.update_docusign_account_title;
            case ACTION_UNLINK:
                return R.string.unlink_docusign_account_title;
        }
        return R.string.empty;
    }

    /**
     * Returns null for ACTION_UNLINK and for unknown codes, which is why the return type is
     * Integer rather than int.
     */
    private static Integer getOkButtonText(final int action) {
        switch (action) {
            case ACTION_LINK:
                return R.string.link;
            case ACTION_UPDATE:
                return R.string.save;
        }
        return null;
    }

    /**
     * Gives the body text for the action, with the same empty fallback as getTitleText.
     */
    private static int getDialogText(final int action) {
        switch (action) {
            case ACTION_LINK:
                return R.string.link_docusign_account_text;
            case ACTION_UPDATE:
                return R.string.update_docusign_account_text;
            case ACTION_UNLINK:
                return R.string.unlink_docusign_account_text;
        }

        return R.string.empty;
    }

}
