/*
 * Shows a title and a message with a single OK button that calls the optional callback with null
 * and then dismisses.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.widget.FButton;

public class ConfirmationDialog extends SimpleDialogFragment {
    String text;

    public static ConfirmationDialog newInstance(Integer title, String text, OnCallBackImpl onCallBack) {
        ConfirmationDialog dialog = new ConfirmationDialog();

        // The title is a string resource id, and the message text is stored for onCreateView.
        dialog.init(null, null, title, onCallBack);
        dialog.text = text;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        View mRoot = inflater.inflate(R.layout.dlg_confirmation_view, dialogContent);

        TextView textTextView = (TextView) mRoot.findViewById(R.id.confirmation_text);
        textTextView.setText(text);

        // This OK button comes from this dialog's own layout, not from the inherited button
        // fields.
        FButton okButton = (FButton) mRoot.findViewById(R.id.ok_btn);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback may be null. In that case OK just closes the dialog.
                if (onCallBack != null) {
                    onCallBack.onCallBack(null);
                }
                dismiss();
            }
        });

        return parentView;
    }
}
