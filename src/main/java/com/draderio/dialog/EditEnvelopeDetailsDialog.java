/*
 * Edits an envelope's name, email subject and email message, prefilled from the entity passed to
 * newInstance. Save reads the three fields and runs them through ValidationHelper. The name and
 * subject go through fullValidation with 100, and the message goes through lengthValidation with
 * 1000. If they pass, UpdateEnvelopeCommand is sent. Only when that task's callback fires is the
 * in-memory entity updated. The updated entity is then handed to the caller's callback, the
 * keyboard is hidden, and the dialog closes. The form is inflated detached and then appended to
 * the dialog's content container.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.draderio.R;
import com.draderio.core.api.UpdateEnvelopeCommand;
import com.draderio.core.entity.EnvelopeEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.helper.ValidationHelper;

public class EditEnvelopeDetailsDialog extends SimpleDialogFragment {

    public static String TAG = EditEnvelopeDetailsDialog.class.getSimpleName();
    private EnvelopeEntity envelopeEntity;
    private EditText nameEditText;
    private EditText emailSubjectEditText;
    private EditText emailMessageEditText;
    /**
     * Kept as a field so the task callback can pass it to Helper.hideKeyboard after the click
     * handler has returned.
     */
    private View mRoot;

    public static EditEnvelopeDetailsDialog newInstance(EnvelopeEntity envelopeEntity, OnCallBackImpl onCallBack) {
        EditEnvelopeDetailsDialog dialog = new EditEnvelopeDetailsDialog();
        dialog.init(R.string.cancel, R.string.save, R.string.edit_envelope_details, onCallBack);
        dialog.envelopeEntity = envelopeEntity;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        // Passing container with attach set to false only supplies layout parameters. The view is
        // added to dialog_content by hand at the end of onCreateView.
        mRoot = inflater.inflate(R.layout.dlg_edit_envelope_details_view, container, false);

        nameEditText = (EditText) mRoot.findViewById(R.id.envelope_name);
        emailSubjectEditText = (EditText) mRoot.findViewById(R.id.email_subject);
        emailMessageEditText = (EditText) mRoot.findViewById(R.id.email_message);

        nameEditText.setText(envelopeEntity.getName());
        emailSubjectEditText.setText(envelopeEntity.getEmailSubject());
        emailMessageEditText.setText(envelopeEntity.getEmailMessage());

        // okButton exists only after super.onCreateView, so this wiring must come after that call.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time and made final so the task callback can write exactly the
                // values that were sent.
                final String envelopeName = nameEditText.getText().toString();
                final String emailSubject = emailSubjectEditText.getText().toString();
                final String emailMessage = emailMessageEditText.getText().toString();

                // Each helper returns true on failure, which makes the handler return without
                // sending. Because of ||, the later checks are skipped once one fails.
                if (ValidationHelper.fullValidation(getActivity(), envelopeName, true, 100, null, R.string.name) ||
                        ValidationHelper.fullValidation(getActivity(), emailSubject, true, 100, null, R.string.subject) ||
                        ValidationHelper.lengthValidation(getActivity(), emailMessage, 1000, R.string.message)) {
                    return;
                }

                new CommonCommandTask<>(new UpdateEnvelopeCommand(envelopeEntity.getId(),
                        envelopeName, emailSubject, emailMessage),
                        new OnCallBackImpl() {
                            @Override
                            public void onCallBack(Object object) {
                                // The entity changes only after the command's callback, so a
                                // failed update leaves it as it was.
                                envelopeEntity.setName(envelopeName);
                                envelopeEntity.setEmailMessage(emailMessage);
                                envelopeEntity.setEmailSubject(emailSubject);

                                onCallBack.onCallBack(envelopeEntity);
                                Helper.hideKeyboard(getActivity(), mRoot);
                                dismiss();
                            }
                        }).execute();
            }
        });

        // This local shadows any inherited field of the same name. It is looked up in parentView
        // by id.
        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);

        return parentView;
    }
}
