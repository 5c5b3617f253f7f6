/*
 * Faxes a document to a number that is typed or picked from contacts, with an optional recipient
 * name. Input is checked locally before SendDocumentAsFaxCommand runs with its last flag set to
 * false. If that command fails with VirtualDocumentStale, overrideError stores the error and marks
 * it handled; if the task then ends cancelled, onCancelled switches to a confirmation page and
 * rebinds the send button to resend with the flag set to true. Separately,
 * GetFreeFaxPagesRemainingCommand fills in the free page count, and a contact picked from contacts
 * comes back through onActivityResult into the FaxEdit field.
 */
package com.draderio.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.draderio.R;
import com.draderio.core.UserData;
import com.draderio.core.api.GetFreeFaxPagesRemainingCommand;
import com.draderio.core.api.SendDocumentAsFaxCommand;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.Entity;
import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;
import com.draderio.utils.PhoneUtils;
import com.draderio.widget.FaxEdit;

import org.apache.commons.lang.StringUtils;

public class FaxDocumentDialog extends SimpleDialogFragment {
    public static String TAG = FaxDocumentDialog.class.getSimpleName();
    private DocumentEntity documentEntity;
    private View mRoot;
    /**
     * Kept as a field rather than a local, because onActivityResult writes the picked contact's
     * fax number into it.
     */
    FaxEdit faxNumberToEditText;
    /**
     * Starts as a new ErrorMessage and is replaced only by a VirtualDocumentStale error, which is
     * the code onCancelled checks.
     */
    ErrorMessage errorMessage = new ErrorMessage();
    
    public static FaxDocumentDialog newInstance(DocumentEntity documentEntity) {
        FaxDocumentDialog dialog = new FaxDocumentDialog();
        // This init form takes an extra true argument and no callback; the dialog dismisses itself
        // after a successful send.
        dialog.init(R.string.cancel, R.string.send, R.string.fax_document, true, null);
        dialog.documentEntity = documentEntity;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.dlg_fax_document_view, container, false);

        faxNumberToEditText = (FaxEdit) mRoot.findViewById(R.id.fax_number);
        final EditText faxNameEditText = (EditText) mRoot.findViewById(R.id.fax_name);
        final ImageButton selectContactBtn = (ImageButton) mRoot.findViewById(R.id.select_contact);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both values are read once per click and captured as finals, so the send-anyway
                // listener later resends these same values even if the fields have changed.
                final String faxNumber = faxNumberToEditText.getString();
                final String toRecipient = faxNameEditText.getText().toString();

                // Checks run in order, and only the first failure is shown: a blank number, then
                // FaxEdit's own validity check, then a name of 50 or more characters; for example,
                // a 49-character name passes and a 50-character name fails.
                if (StringUtils.isBlank(faxNumber)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.fax_is_required).show();
                } else if (!faxNumberToEditText.isValid()) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.fax_is_invalid).show();
                } else if (toRecipient.length() >= 50) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.recipient_is_invalid).show();
                } else {
                    // One callback is shared by the first send and the send-anyway resend, so a
                    // success from either one hides the keyboard and closes the dialog.
                    final OnCallBackImpl<RootEntity> sendCallback = new OnCallBackImpl<RootEntity>() {
                        @Override
                        public void onCallBack(RootEntity object) {
                            Helper.hideKeyboard(getActivity(), mRoot);
                            dismiss();
                        }
                    };
                    new CommonCommandTask<RootEntity>(new SendDocumentAsFaxCommand(documentEntity.getId(), faxNumber, toRecipient, false), sendCallback) {
                        @Override
                        protected void overrideError(Entity entity) {
                            // Only VirtualDocumentStale is taken over here; for other codes, the
                            // error's handled flag is left as it is.
                            ErrorMessage errorMessage = entity.getErrorMessage();
                            if (errorMessage.getCode() == ErrorCode.VirtualDocumentStale) {
                                // Stored on the dialog because onCancelled reads it from the outer
                                // class, not from this local variable.
                                FaxDocumentDialog.this.errorMessage = entity.getErrorMessage();
                                entity.getErrorMessage().setHandled(true);
                            }
                        }
                        
                        @Override
                        protected void onCancelled() {
                            super.onCancelled();
                            // Only a stored stale-document error switches to the confirmation
                            // page; for any other code, cancellation changes nothing here.
                            if (FaxDocumentDialog.this.errorMessage.getCode() == ErrorCode.VirtualDocumentStale) {
                                ((TextView)mRoot.findViewById(R.id.confirmation_text)).setText(R.string.fax_confirm_text);
                                titleTextView.setText(R.string.fax_confirm_dialog);
                                ViewSwitcher viewSwitcher = ((ViewSwitcher)mRoot.findViewById(R.id.view_switcher));
                                // The document info is filled into the switcher's next view before
                                // showNext, so the confirmation page already shows it when it
                                // appears.
                                documentEntity.fillDocumentInfo(viewSwitcher.getNextView(), false);
                                viewSwitcher.showNext();
                                okButton.setText(R.string.send_anyway);
                                // Replaces the first listener, so a second press sends with the
                                // final flag set to true, skips validation and uses the captured
                                // number and name.
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new CommonCommandTask<RootEntity>(new SendDocumentAsFaxCommand(documentEntity.getId(), faxNumber, toRecipient, true), sendCallback).execute();
                                    }
                                });
                            }
                        }
                    }.execute();
                }
            }
        });
        
        // On tablets the document info block is hidden; on other devices it is filled in from the
        // document.
        if (ProfileEntity.isTablet) {
            mRoot.findViewById(R.id.doc_info).setVisibility(View.GONE);
        } else if (!ProfileEntity.isTablet) {
            documentEntity.fillDocumentInfo(mRoot, true);
        }
        
        selectContactBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code CONTACT_FAX_PICK comes back in onActivityResult, where it is
                // passed to PhoneUtils with the result.
                startActivityForResult(intent, PhoneUtils.CONTACT_FAX_PICK);
            }
        });

        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);
        
        // Runs after the layout has been added, and its callback checks isVisible, so a result
        // that arrives after the dialog has closed does not touch the views.
        new CommonCommandTask<RootEntity>(new GetFreeFaxPagesRemainingCommand(), new OnCallBackImpl<RootEntity>() {
            @Override
            public void onCallBack(RootEntity rootEntity) {
                if (isVisible()) {
                    // A value of "-1" shows the unlimited text only if the user's maximum is also
                    // "-1" and shows an empty string otherwise; any other value, for example "5",
                    // is formatted into fax_count.
                    final String faxes = rootEntity.getFreeFaxPagesRemaining();
                    ((TextView)mRoot.findViewById(R.id.fax_count)).setText(faxes.equals("-1") ? UserData.getInstance().getUser().getMaxFreeFaxPages().equals("-1") ? getString(R.string.fax_count_unlimited) : "": getString(R.string.fax_count, faxes));
                }
            }
        }).execute();        
        
        return parentView;
    }

    @Override
    public void onActivityResult(final int reqCode, final int resultCode, final Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // The request code and result are handed to PhoneUtils, and its callback puts the
        // resulting fax number into the number field.
        PhoneUtils.processActivityResult(getActivity(), reqCode, resultCode, data, new OnCallBackImpl<String>() {
            @Override
            public void onCallBack(String fax) {
                faxNumberToEditText.setFax(fax);
            }
        });
    }
}
