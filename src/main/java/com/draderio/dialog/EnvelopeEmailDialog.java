/*
 * Shows the chosen envelope recipient's name and editable email message inside the base dialog's
 * content area, and saves the message with UpdateEnvelopeUserCommand when the done button is
 * pressed. newInstance must be used, because it sets the envelope and recipient fields that
 * onCreateView reads. Only in the command's callback does the dialog pass the new text to its
 * caller, hide the keyboard and dismiss itself.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.api.UpdateEnvelopeUserCommand;
import com.draderio.core.entity.EnvelopeEntity;
import com.draderio.core.entity.EnvelopeUserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;

public class EnvelopeEmailDialog extends SimpleDialogFragment {
    public static String TAG = EnvelopeEmailDialog.class.getSimpleName();
    private View mRoot;
    private EnvelopeUserEntity envelopeUserEntity;
    private EnvelopeEntity envelopeEntity;
    
    public static EnvelopeEmailDialog newInstance(EnvelopeEntity envelopeEntity, EnvelopeUserEntity envelopeUserEntity, OnCallBackImpl onCallBack) {
        EnvelopeEmailDialog dialog = new EnvelopeEmailDialog();
        // The cancel, done and title string ids and the caller's callback go to the base class
        // init; the two entities are kept only in plain fields, not in fragment arguments.
        dialog.init(R.string.cancel, R.string.done, R.string.add_message, onCallBack);
        dialog.envelopeUserEntity = envelopeUserEntity;
        dialog.envelopeEntity = envelopeEntity;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base dialog view is built first; this dialog's own layout is later added to its
        // dialog_content container.
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        
        // Inflated with attachToRoot false, so that it can be added to dialog_content below rather
        // than to container.
        mRoot = inflater.inflate(R.layout.dlg_envelope_email, container, false);
        
        final TextView emailToTextView = (TextView) mRoot.findViewById(R.id.email_to);
        final TextView emailTextTextView = (TextView) mRoot.findViewById(R.id.email_text);
        
        emailToTextView.setText(envelopeUserEntity.getUserName());
        emailTextTextView.setText(envelopeUserEntity.getEmailMessage());
        
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is read when the button is clicked, so any edits made since the
                // dialog opened are saved; the recipient's user id, type and routing order are
                // resent unchanged.
                new CommonCommandTask<>(new UpdateEnvelopeUserCommand(envelopeEntity.getId(), envelopeUserEntity.getUserId(), envelopeUserEntity.getTypeId(), envelopeUserEntity.getRoutingOrder(), emailTextTextView.getText().toString()), new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        // The caller receives only the saved text; envelopeUserEntity itself is
                        // not changed here.
                        onCallBack.onCallBack(emailTextTextView.getText().toString());
                        Helper.hideKeyboard(getActivity(), mRoot);
                        dismiss();
                    }
                }).execute();
            }
        });
        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);

        return parentView;
    }

}
