/*
 * Shows a dialog that asks for an envelope name and an email subject, lists the documents passed
 * in, creates an envelope in a room and then attaches each listed document to it. The document
 * list is a private copy that the list adapter's remove callback edits, so only documents still
 * listed when Create is pressed get attached. Create first validates both fields, then runs the
 * create command. Its success callback builds an envelope entity from the returned id and either
 * finishes at once or finishes after a batch of attach commands. The callback given to newInstance
 * receives that entity just before the dialog closes.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draderio.R;
import com.draderio.adapter.DocumentsListAdapter;
import com.draderio.core.api.AddEnvelopeDocumentCommand;
import com.draderio.core.api.BatchCommands;
import com.draderio.core.api.CreateEnvelopeCommand;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.EnvelopeEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.helper.ValidationHelper;
import com.draderio.widget.CellControl;

import java.util.ArrayList;

public class CreateEnvelopeDialog extends SimpleDialogFragment {
    public static String TAG = CreateEnvelopeDialog.class.getSimpleName();

    private CellControl envelopeNameEditText;
    private CellControl emailSubjectEditText;

    private String roomId;
    private DocumentArrayList documentEntities;

    private View mRoot;

    DocumentsListAdapter documentListAdapter;

    /**
     * Copies the given documents into a new list, so removing rows in the dialog never changes the
     * caller's list. A null list gives an empty one, which hides the document list view. The room
     * id is handed unchanged to the create command.
     */
    public static CreateEnvelopeDialog newInstance(ArrayList<DocumentEntity> documentEntities, String roomId, OnCallBackImpl onCallBack) {
        CreateEnvelopeDialog dialog = new CreateEnvelopeDialog();
        dialog.init(R.string.cancel, R.string.create, R.string.create_envelope, onCallBack);
        dialog.roomId = roomId;
        dialog.documentEntities = new DocumentArrayList();

        if (null != documentEntities) {
            dialog.documentEntities.addAll(documentEntities);
        }
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching, then added into the base dialog's dialog_content container
        // at the end of onCreateView.
        mRoot = inflater.inflate(R.layout.dlg_create_envelope_view, container, false);

        ListView documentsListView;

        envelopeNameEditText = (CellControl) mRoot.findViewById(R.id.envelope_name);
        emailSubjectEditText = (CellControl) mRoot.findViewById(R.id.email_subject);

        // Every edit of the name overwrites the subject with the full name, so the subject mirrors
        // the name until the user edits the subject after the last name change.
        envelopeNameEditText.getDataEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}

            @Override
            public void afterTextChanged(final Editable s) {
                emailSubjectEditText.getDataEditText().setText(envelopeNameEditText.getDataTextView());
            }
        });
        documentsListView = (ListView) mRoot.findViewById(R.id.documenets_list);

        // Size is read only here, so removing every document later still leaves the list view
        // visible.
        if (documentEntities.size() != 0) {

            documentsListView.setVisibility(View.VISIBLE);
            documentListAdapter = new DocumentsListAdapter(getActivity(), documentEntities, true, true, new OnCallBackImpl<DocumentEntity>() {

                @Override
                public void onCallBack(DocumentEntity documentEntity) {
                    // Removing from documentEntities here is what drops a document from the attach
                    // loop that runs after creation.
                    documentEntities.remove(documentEntity);
                }
            });
            documentsListView.setAdapter(documentListAdapter);

        }else {
            documentsListView.setVisibility(View.GONE);
        }


        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String envelopeName = envelopeNameEditText.getDataTextView().trim();
                String emailSubject = emailSubjectEditText.getDataTextView().trim();

                // A true result from either check ends the click before any command is sent.
                // Because of ||, the subject is checked only when the name check returned false.
                if (ValidationHelper.fullValidation(getActivity(), envelopeName, true, 100, null, R.string.name)
                        || ValidationHelper.fullValidation(getActivity(), emailSubject, true, 100, null, R.string.subject)) {
                    return;
                }


                new CommonCommandTask<RootEntity>(new CreateEnvelopeCommand(roomId, envelopeName, emailSubject), new OnCallBackImpl<RootEntity>() {
                    @Override
                    public void onCallBack(RootEntity successEntity) {
                        Helper.hideKeyboard(getActivity(), mRoot);
                        final EnvelopeEntity envelopeEntity = new EnvelopeEntity();
                        // Later code knows the envelope only by the id returned from the create
                        // command; no other fields are set on it.
                        envelopeEntity.setId(successEntity.getEnvelopeId());
                        if (documentEntities.size() == 0) {
                            CreateEnvelopeDialog.this.onCallBack.onCallBack(envelopeEntity);
                            dismiss();
                        } else {
                            // Finish once every document has been attached to the new envelope
                            BatchCommands batch = new BatchCommands(new OnCallBackImpl() {
                                @Override
                                public void onCallBack() {
                                    CreateEnvelopeDialog.this.onCallBack.onCallBack(envelopeEntity);
                                    dismiss();
                                }
                            });
                            // Each remaining document gets its own attach task, and all of them
                            // share the batch as their callback. They are launched one after
                            // another without waiting for the previous one, and the third argument
                            // is null.
                            for (DocumentEntity documentEntity : documentEntities) {
                                new CommonCommandTask<>(
                                        new AddEnvelopeDocumentCommand(envelopeEntity.getId(), documentEntity.getId()),
                                        batch,
                                        null
                                ).execute();
                            }
                        }
                    }
                }).execute();
            }
        });
        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);
        return parentView;
    }

}
