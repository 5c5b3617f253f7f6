/*
 * Sends one or more documents as email links, with recipients, subject and message entered by the
 * user. Recipients can be added from the contacts picker through onActivityResult. Send
 * blanks-checks, normalises and regex-checks the recipient list, then runs
 * SendDocumentsAsEmailLinksCommand with its last argument false. For VirtualDocumentStale or
 * BulkActionError, overrideError stores the error and marks it handled. onCancelled can then
 * switch the view to a list of affected documents. In that state Send becomes "send anyway" and
 * repeats the command with true. Both attempts share one success callback, which notifies the
 * caller, closes the dialog and shows which addresses were mailed.
 */
package com.draderio.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.adapter.DocumentsListAdapter;
import com.draderio.core.UserData;
import com.draderio.core.api.SendDocumentsAsEmailLinksCommand;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.Entity;
import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.ErrorDetailEntity;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;
import com.draderio.utils.PhoneUtils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class EmailDocumentDialog extends SimpleDialogFragment {

    public static String TAG = EmailDocumentDialog.class.getSimpleName();
    private ArrayList<DocumentEntity> documentEntities;
    private View mRoot;
    private TextView emailToTextView;
    /**
     * Holds the last error taken by overrideError, which onCancelled reads. It starts as a fresh
     * ErrorMessage, so its code is whatever that object defaults to until an error is stored.
     */
    ErrorMessage errorMessage = new ErrorMessage();
    /**
     * True only when the list factory gets more than one document. The title and the document info
     * block depend on it.
     */
    private boolean isBulk = false;

    public static EmailDocumentDialog newInstance(DocumentEntity documentEntity,
                                                  OnCallBackImpl onCallBack) {
        EmailDocumentDialog dialog = new EmailDocumentDialog();
        // The single-document factory wraps the entity in a new list so the rest of the code
        // handles one list either way.
        dialog.init(R.string.cancel, R.string.send, R.string.email_document, true, onCallBack);
        dialog.documentEntities = new ArrayList<>();
        dialog.documentEntities.add(documentEntity);
        return dialog;
    }

    public static EmailDocumentDialog newInstance(ArrayList<DocumentEntity> documentEntities,
                                                  OnCallBackImpl onCallBack) {
        EmailDocumentDialog dialog = new EmailDocumentDialog();
        dialog.init(R.string.cancel, R.string.send, R.string.email_documents, true, onCallBack);
        dialog.documentEntities = documentEntities;
        // A list of exactly one document leaves isBulk false, and the title is switched back to
        // the singular form in onCreateView.
        dialog.isBulk = documentEntities.size() > 1;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(R.layout.dlg_email_document_view, container, false);

        emailToTextView = (TextView) mRoot.findViewById(R.id.email_to);
        TextView from = (TextView) mRoot.findViewById(R.id.email_from);
        final EditText message = (EditText) mRoot.findViewById(R.id.email_text);
        final EditText subject = (EditText) mRoot.findViewById(R.id.email_subject);
        final ImageButton selectContactBtn = (ImageButton) mRoot.findViewById(R.id.select_contact);

        // Overrides the title given to init. For example, the list factory with one document
        // starts with email_documents but ends up showing email_document.
        titleTextView.setText(isBulk ? R.string.email_documents : R.string.email_document);
        from.setText(UserData.getInstance().getUser().getString(1));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String email;

                // A blank field stops here with a validation dialog and sends nothing.
                String editTextTemp = emailToTextView.getText().toString();

                if (StringUtils.isBlank(editTextTemp)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.emails_is_required).show();
                    return;
                }

                editTextTemp = editTextTemp.replaceAll(" ", "");
                editTextTemp = editTextTemp.replaceAll(";", ",");
                email = editTextTemp;

                final String[] emails = StringUtils.splitByWholeSeparator(email, ",");

                // The first address that fails UI.EMAIL_REGEXP is named in the error, and nothing
                // is sent.
                for (String emailTemp : emails) {
                    if (!emailTemp.matches(UI.EMAIL_REGEXP)) {
                        DialogUtils.create(getActivity(), getResources().getString(R.string.validation_message),
                                String.format(getResources().getString(R.string.email_is_invalid2), emailTemp)).show();
                        return;
                    }
                }

                OnCallBackImpl<RootEntity> sendEmailCallback = new OnCallBackImpl<RootEntity>() {
                    @Override
                    public void onCallBack(RootEntity object) {
                        Helper.hideKeyboard(getActivity(), mRoot);
                        if (onCallBack != null)
                            onCallBack.onCallBack(null);
                        dismiss();

                        final SimpleDialog infoDlg = new SimpleDialog(getActivity(), "",
                                String.format(getString(R.string.email_sent), StringUtils.join(emails, ", ")), true, false, null);
                        infoDlg.show();
                    }
                };

                // The command receives the normalised comma-joined string, not the split array.
                // The last argument is false on this first attempt.
                new CommonCommandTask<RootEntity>(new SendDocumentsAsEmailLinksCommand(DocumentEntity.getProcessedIds(documentEntities),
                        email, subject.getText().toString(), message.getText().toString(), false),
                        sendEmailCallback) {
                    @Override
                    protected void overrideError(Entity entity) {
                        // Only these two codes are kept and marked handled; any other error is
                        // left to CommonCommandTask.
                        if (entity.getErrorMessage().getCode() == ErrorCode.VirtualDocumentStale ||
                                entity.getErrorMessage().getCode() == ErrorCode.BulkActionError) {
                            EmailDocumentDialog.this.errorMessage = entity.getErrorMessage();
                            entity.getErrorMessage().setHandled(true);
                        }
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();

                        // Show the affected documents and let the user send anyway
                        if (EmailDocumentDialog.this.errorMessage.getCode() == ErrorCode.VirtualDocumentStale ||
                                EmailDocumentDialog.this.errorMessage.getCode() == ErrorCode.BulkActionError) {

                            DocumentArrayList documentArrayList = new DocumentArrayList();
                            // The list is filled only for BulkActionError, by matching each error
                            // detail's id against documentEntities. VirtualDocumentStale shows the
                            // confirmation with an empty list.
                            if (EmailDocumentDialog.this.errorMessage.getCode() == ErrorCode.BulkActionError)
                                for (ErrorDetailEntity errorDetailEntity : EmailDocumentDialog.this.errorMessage.getErrorDetailEntities()) {
                                    documentArrayList.add(DocumentEntity.findById(documentEntities, errorDetailEntity.getId()));
                                }

                            // The adapter's callback does nothing, so the list is for display
                            // only.
                            ListAdapter documentsAdapter = new DocumentsListAdapter(getActivity(),
                                    documentArrayList, false, false, new OnCallBackImpl() {

                                @Override
                                public void onCallBack(Object object) {
                                }
                            });

                            ((TextView)mRoot.findViewById(R.id.confirmation_text)).setText(R.string.email_confirm_text);
                            ((ListView)mRoot.findViewById(R.id.doc_list)).setAdapter(documentsAdapter);
                            // Together with the ViewSwitcher step, this turns the form into the
                            // confirmation screen inside the same dialog.
                            titleTextView.setText(R.string.email_confirm_dialog);
                            ((ViewSwitcher)mRoot.findViewById(R.id.view_switcher)).showNext();
                            okButton.setText(R.string.send_anyway);
                            // Replaces the Send listener, so the next tap goes straight to the
                            // forced send with true. It reuses the normalised email string, and
                            // the subject and message are read again at that tap.
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new CommonCommandTask<>(new SendDocumentsAsEmailLinksCommand(DocumentEntity.getProcessedIds(documentEntities),
                                            email, subject.getText().toString(), message.getText().toString(), true),
                                            sendEmailCallback).execute();
                                }
                            });
                        }
                    }
                }.execute();
            }
        });

        // The document info block is shown only for a single, non-bulk document on a non-tablet
        // screen.
        if (isBulk || ProfileEntity.isTablet) {
            View docInfo = mRoot.findViewById(R.id.doc_info);
            docInfo.setVisibility(View.GONE);
        } else {
            // Takes the first element, which in the single-document factory is the only one.
            DocumentEntity documentEntity = (DocumentEntity) documentEntities.toArray()[0];
            if (!ProfileEntity.isTablet) {
                documentEntity.fillDocumentInfo(mRoot, true);
            }
        }

        selectContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // CONTACT_EMAIL_PICK is the request code that reaches
                // PhoneUtils.processActivityResult with the result.
                startActivityForResult(intent, PhoneUtils.CONTACT_EMAIL_PICK);
            }
        });

        message.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Routes touches on the message field through Helper.enableScrollInScrollView so
                // the field can scroll inside the surrounding scroll view.
                return Helper.enableScrollInScrollView(v, motionEvent, R.id.email_text);
            }
        });

        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);

        return parentView;
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // The request code is passed along with the result. The callback here receives the picked
        // address as a String.
        PhoneUtils.processActivityResult(getActivity(), reqCode, resultCode, data, new OnCallBackImpl<String>() {
            @Override
            public void onCallBack(String emailAddress) {

                String text = emailToTextView.getText().toString();
                if (text.length() != 0) {
                    text += ", ";
                }

                text += emailAddress;

                emailToTextView.setText(text);
            }
        });

    }
}
