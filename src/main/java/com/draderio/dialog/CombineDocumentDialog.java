/*
 * Lets the user order and prune a set of documents and merge them into one new PDF under a name
 * they type. The documents are copied into a list shown by a DynamicListView. A header row holds
 * the instructions and the name field. Tapping a row tells the adapter which row shows a delete
 * button. The adapter's removal callback drops that document from the list and rebinds the view.
 * Save checks the name, joins the document ids with commas and runs CombinePdfDocumentsCommand. On
 * success the dialog dismisses and passes the resulting DocumentArrayList to the caller's
 * callback.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.CombineDocumentsAdapter;
import com.draderio.core.api.CombinePdfDocumentsCommand;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;
import com.draderio.widget.DynamicListView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class CombineDocumentDialog extends SimpleDialogFragment {
    public static String TAG = CombineDocumentDialog.class.getSimpleName();

    /**
     * This is a copy of the caller's list, so removals in the dialog leave the caller's list
     * unchanged.
     */
    private ArrayList<Object> documentEntities;
    DynamicListView dynamicListView;
    CombineDocumentsAdapter combineDocumentsAdapter;
    AdapterView.OnItemLongClickListener longClickListener;
    private View mRoot;
    EditText newDocumentName;
    String roomId;
    String folderId;

    public static CombineDocumentDialog newInstance(ArrayList<DocumentEntity> documentEntities, String roomId, String folderId, OnCallBackImpl onCallBack) {
        CombineDocumentDialog dialog = new CombineDocumentDialog();

        // The negative and positive buttons read Cancel and Save, and the title is
        // merge_documents.
        dialog.init(R.string.cancel, R.string.save, R.string.merge_documents, onCallBack);

        dialog.documentEntities = new ArrayList<>();
        dialog.documentEntities.addAll(documentEntities);
        dialog.roomId = roomId;
        dialog.folderId = folderId;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(R.layout.dlg_combine_documents, dialogContent);

        View tableHeader = inflater.inflate(R.layout.dlg_combine_documents_table_header, null);

        (((TextView) tableHeader.findViewById(R.id.instructional_text))).setText(R.string.merge_documents_text);

        newDocumentName = (EditText) tableHeader.findViewById(R.id.new_document_name);

        dynamicListView = (DynamicListView) mRoot.findViewById(R.id.merge_documents_list);
        // The header occupies list position 0, so document rows start at position 1.
        dynamicListView.addHeaderView(tableHeader);

        dynamicListView.setSelectionAfterHeaderView();

        combineDocumentsAdapter = new CombineDocumentsAdapter(
                getActivity(),
                documentEntities,
                new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        // Removing the last document closes the dialog after hiding the keyboard,
                        // since nothing is left to merge.
                        documentEntities.remove(object);

                        if (documentEntities.size() == 0) {
                            Helper.hideKeyboard(getActivity(), mRoot);

                            CombineDocumentDialog.this.dismiss();
                        }

                        // The view is rebound to the shortened list, and the long-click listener
                        // saved below is put back so reordering works again after a delete.
                        dynamicListView = (DynamicListView) mRoot.findViewById(R.id.merge_documents_list);

                        dynamicListView.setItems(documentEntities);
                        dynamicListView.setOnItemLongClickListener(longClickListener);
                        combineDocumentsAdapter.setItems(documentEntities);
                        dynamicListView.setAdapter(combineDocumentsAdapter);

                        combineDocumentsAdapter.notifyDataSetChanged();
                    }
                }
        );

        dynamicListView.setItems(documentEntities);
        dynamicListView.setAdapter(combineDocumentsAdapter);
        dynamicListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // This captures whatever long-click listener the DynamicListView installed for itself, so
        // row clicks can switch it off and on.
        longClickListener = dynamicListView.getOnItemLongClickListener();
        dynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header offset is subtracted. Example: the first document is at list position
                // 1, which gives adapter index 0, and tapping the header gives -1.
                combineDocumentsAdapter.setDeleteButtonPosition(position - 1);
                combineDocumentsAdapter.notifyDataSetChanged();

                // At position -1 the saved long-click listener is restored. Any other position
                // removes it, so long presses do nothing while a row's delete button is set.
                if (combineDocumentsAdapter.getDeleteButtonPosition() == -1) {
                    dynamicListView.setOnItemLongClickListener(longClickListener);
                } else {
                    dynamicListView.setOnItemLongClickListener(null);
                }
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so a name made only of spaces counts as empty and shows the
                // validation message instead of merging.
                String documentName = newDocumentName.getText().toString().trim();

                if (StringUtils.isEmpty(documentName)) {
                    DialogUtils.create(
                            getActivity(),
                            R.string.validation_message,
                            R.string.document_name_is_required
                    ).show();
                } else {
                    String documentIds = "";

                    // Ids are taken in the adapter's current order with a comma after each.
                    // Example: ids 7 and 9 build "7,9,", and the last comma is then cut to give
                    // "7,9".
                    for (Object documentEntity: combineDocumentsAdapter.getDocumentsList()) {
                        documentIds += ((DocumentEntity) documentEntity).getId() + ",";
                    }

                    documentIds = documentIds.substring(0, documentIds.length() - 1);

                    new CommonCommandTask<DocumentArrayList>(
                            new CombinePdfDocumentsCommand(documentIds, roomId, folderId, documentName),
                            new OnCallBackImpl<DocumentArrayList>() {
                                @Override
                                public void onCallBack(DocumentArrayList document) {
                                    // Focus is cleared and the keyboard hidden before dismissing.
                                    // The result goes to the caller after the dialog has been
                                    // dismissed.
                                    newDocumentName.clearFocus();
                                    Helper.hideKeyboard(getActivity(), mRoot);

                                    CombineDocumentDialog.this.dismiss();

                                    CombineDocumentDialog.this.onCallBack.onCallBack(document);
                                }
                            }
                    ).execute();
                }
            }
        });

        return parentView;
    }
}
