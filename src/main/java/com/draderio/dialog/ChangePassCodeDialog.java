/*
 * Shows whether a pass code is set and offers two actions, each of which opens a PassCodeDialog.
 * Tapping the pass code row sets a new code or changes the existing one. The remove button, shown
 * only while a code exists, removes it. Both actions share passCodeCallBack, so when the nested
 * dialog finishes, this dialog closes and the caller's callback gets null. No OK button is passed
 * to init, so every change goes through the nested dialog.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draderio.R;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.widget.FTextView;

/**
 * Phone dialog to change or remove the pass code, built like the tablet SettingsPassCodeFragment
 * on the same layout. Each finished PassCodeDialog closes this dialog and calls back.
 */
public class ChangePassCodeDialog extends SimpleDialogFragment {
    public static String TAG = ChangePassCodeDialog.class.getSimpleName();

    public static ChangePassCodeDialog newInstance(OnCallBackImpl onCallBack) {
        ChangePassCodeDialog dialog = new ChangePassCodeDialog();
        dialog.init(R.string.cancel, null, R.string.pass_code_change_title, onCallBack);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        View mRoot = inflater.inflate(R.layout.settings_passcode, dialogContent, false);

        View passCodeLayout = mRoot.findViewById(R.id.passcode_layout);
        FTextView passCode = (FTextView) mRoot.findViewById(R.id.pass_code);
        FTextView removePassCodeBtn = (FTextView) mRoot.findViewById(R.id.remove_passcode_btn);
        // The remove button shows only while a pass code exists.
        if (ProfileEntity.getPassCode() == null) {
            passCode.setText(R.string.off);
            removePassCodeBtn.setVisibility(View.GONE);
        } else {
            passCode.setText(R.string.on);
            removePassCodeBtn.setVisibility(View.VISIBLE);
        }

        // Shared by both nested dialogs. The on/off label and the remove button's visibility are
        // set once when the view is built, so they would not reflect the change if this dialog
        // stayed open after the nested one finished.
        final OnCallBackImpl passCodeCallBack = new OnCallBackImpl() {
            @Override
            public void onCallBack(Object object) {
                dismiss();
                onCallBack.onCallBack(null);
            }
        };

        // The pass code is read again on each tap to choose between setting and changing, rather
        // than relying on the state seen when the view was built.
        passCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mode 1 sets a new pass code when none is set, mode 3 changes the existing one
                PassCodeDialog passCodeDialog = PassCodeDialog.newInstance(ProfileEntity.getPassCode() == null
                        ? PassCodeDialog.PASS_CODE_SET : PassCodeDialog.PASS_CODE_CHANGE_OLD, passCodeCallBack);
                passCodeDialog.show(getFragmentManager(), "dialog");
            }
        });
        removePassCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always opens in remove mode. The button is hidden when no code is set, so it can
                // be tapped only while one exists.
                PassCodeDialog passCodeDialog = PassCodeDialog.newInstance(PassCodeDialog.PASS_CODE_REMOVE_OLD, passCodeCallBack);
                passCodeDialog.show(getFragmentManager(), "dialog");
            }
        });

        dialogContent.addView(mRoot);
        return parentView;
    }
}
