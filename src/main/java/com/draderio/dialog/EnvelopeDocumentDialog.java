/*
 * Shows the room's documents in a list backed by EnvelopeDocumentsListAdapter, built from the room
 * documents and the envelope given to newInstance. The only button, Done, calls the caller's
 * callback with null and closes the dialog. The adapter is also published in a static field.
 * onDestroyView clears that field only when the list being destroyed still uses the same adapter
 * instance, so tearing down an older view cannot clear a newer dialog's adapter.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draderio.R;
import com.draderio.adapter.EnvelopeDocumentsListAdapter;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.EnvelopeEntity;
import com.draderio.fragments.OnCallBackImpl;

public class EnvelopeDocumentDialog extends SimpleDialogFragment {

    public static String TAG = EnvelopeDocumentDialog.class.getSimpleName();
    private EnvelopeEntity envelopeEntity;
    /**
     * Static, so it holds the adapter of the most recently created view and is replaced on each
     * onCreateView. It is cleared when that view is destroyed.
     */
    public static EnvelopeDocumentsListAdapter envelopeDocumentsListAdapter;
    private DocumentArrayList roomDocuments;

    public static EnvelopeDocumentDialog newInstance(EnvelopeEntity envelopeEntity, DocumentArrayList roomDocuments,
                                                     OnCallBackImpl onCallBack) {
        EnvelopeDocumentDialog dialog = new EnvelopeDocumentDialog();
        // Only the done button gets a label; the cancel slot is passed null.
        dialog.init(null, R.string.done, R.string.add_envelope_docs, onCallBack);
        dialog.envelopeEntity = envelopeEntity;
        dialog.roomDocuments = roomDocuments;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        View mRoot = inflater.inflate(R.layout.dlg_envelope_add_document, container, false);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallBack.onCallBack(null);
                dismiss();
            }
        });

        ListView documentsListView = (ListView) mRoot.findViewById(R.id.tasks_listview);
        // Built at each onCreateView from the fields set by newInstance, replacing whatever
        // adapter the static field held.
        envelopeDocumentsListAdapter = new EnvelopeDocumentsListAdapter(getActivity(), roomDocuments, envelopeEntity);
        documentsListView.setAdapter(envelopeDocumentsListAdapter);

        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);

        return parentView;
    }

    @Override
    public void onDestroyView() {
        // Read before super.onDestroyView so the list view can still be found.
        View root = getView();
        if (root != null) {
            ListView documentsListView = (ListView) root.findViewById(R.id.tasks_listview);
            // This is an identity check; another instance's adapter in the static field is left
            // alone.
            if (documentsListView != null && documentsListView.getAdapter() == envelopeDocumentsListAdapter) {
                envelopeDocumentsListAdapter = null;
            }
        }
        super.onDestroyView();
    }
}
