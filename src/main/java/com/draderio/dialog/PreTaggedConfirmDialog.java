/*
 * Lists the documents passed to newInstance through PreTaggedDocumentsAdapter and waits for the
 * user. Continue closes the dialog and hands the same list back to the caller's callback. Cancel
 * does whatever SimpleDialogFragment sets up for it. The list must be set through newInstance
 * before the view is built, because the adapter reads it there.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draderio.R;
import com.draderio.adapter.PreTaggedDocumentsAdapter;
import com.draderio.core.entity.EnvelopeDocumentEntity;
import com.draderio.fragments.OnCallBackImpl;

import java.util.List;

/**
 * Shown before sending an envelope that mixes pre-tagged and untagged documents: lists each
 * document with whether it is pre-tagged, and calls back when the user goes on.
 */
public class PreTaggedConfirmDialog extends SimpleDialogFragment {
    public static String TAG = PreTaggedConfirmDialog.class.getSimpleName();

    /**
     * Held as given, not copied, so the adapter and the callback both get this same list object.
     */
    private List<EnvelopeDocumentEntity> documents;

    public static PreTaggedConfirmDialog newInstance(List<EnvelopeDocumentEntity> documents, OnCallBackImpl onCallBack) {
        PreTaggedConfirmDialog dialog = new PreTaggedConfirmDialog();
        dialog.init(R.string.cancel, R.string.continue_text, R.string.pretagged_confirm_title, onCallBack);
        dialog.documents = documents;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        View mRoot = inflater.inflate(R.layout.dlg_pretagged_confirm, dialogContent, false);

        ((ListView) mRoot.findViewById(R.id.pretagged_documents_list)).setAdapter(new PreTaggedDocumentsAdapter(getActivity(), documents));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the caller continues with this
                // dialog already closing.
                dismiss();
                onCallBack.onCallBack(documents);
            }
        });

        dialogContent.addView(mRoot);
        return parentView;
    }
}
