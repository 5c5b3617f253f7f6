/*
 * Lets the user pick documents of a linked transaction and copy them into a room, or unlink that
 * transaction. The adapter passed to newInstance holds both the rows and the selected set. Item
 * clicks toggle rows in that set, and the OK button sends the whole set in one copy command. On
 * success the dialog closes, the room's document count rises by the number copied, and the
 * caller's callback gets the result. The unlink button opens a second dialog whose success closes
 * this one and clears the room's transaction id and user name.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.ZipFormDocsAdapter;
import com.draderio.core.api.CopyZipFormDocumentsToDraderioCommand;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.ZipDocumentEntity;
import com.draderio.core.entity.ZipFormDraderioStatus;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.DialogUtils;

public class LinkZipDocToTRDialog extends SimpleDialogFragment {
    public static String TAG = LinkZipDocToTRDialog.class.getSimpleName();
    private RoomEntity roomEntity;
    private ZipFormDocsAdapter zipFormDocsAdapter;
    private TextView zipFormTransactionNameTextView;
    private String zipFormTransactionName;
    /**
     * This field has the same name as the inherited callback and is set in newInstance.
     * LinkZipDocToTRDialog.this.onCallBack below reads this one.
     */
    private OnCallBackImpl onCallBack;

    public static LinkZipDocToTRDialog newInstance(RoomEntity roomEntity, ZipFormDocsAdapter zipFormDocsAdapter,
                                                   String zipFormTransactionName, OnCallBackImpl onCallBack) {
        LinkZipDocToTRDialog linkZipFormToTRDialog = new LinkZipDocToTRDialog();
        linkZipFormToTRDialog.init(R.string.cancel, R.string.add, R.string.add_to_tr_zipform_docs, onCallBack);
        linkZipFormToTRDialog.roomEntity = roomEntity;
        linkZipFormToTRDialog.onCallBack = onCallBack;
        linkZipFormToTRDialog.zipFormDocsAdapter = zipFormDocsAdapter;
        linkZipFormToTRDialog.zipFormTransactionName = zipFormTransactionName;
        return linkZipFormToTRDialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        final View mRoot = inflater.inflate(R.layout.dlg_add_zipfrom_docs_view, container, false);
        zipFormTransactionNameTextView = (TextView) mRoot.findViewById(R.id.transaction_name);
        zipFormTransactionNameTextView.setText(zipFormTransactionName);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                    // The selection lives in adapter.selected, not in the ListView's checked
                    // positions, so that set is what gets checked and sent.
                    if (zipFormDocsAdapter.selected.size() == 0) {
                        // The title is empty, so only the message tells the user a document must
                        // be picked.
                        SimpleDialog warning = DialogUtils.create(getActivity(), "", getString(R.string.select_document));
                        warning.show();
                    } else {
                        new CommonCommandTask<>(new CopyZipFormDocumentsToDraderioCommand(roomEntity.getId(),
                                zipFormDocsAdapter.selected),
                                new OnCallBackImpl<RootEntity>() {
                                    @Override
                                    public void onCallBack(RootEntity rootEntity) {
                                        // The confirmation is shown and the dialog dismissed
                                        // before the count update and the callback.
                                        DialogUtils.create(getActivity(), R.string.zipform_documents_added,
                                                R.string.zipform_documents_added_text).show();
                                        LinkZipDocToTRDialog.this.dismiss();
                                        // A null count is left as it is. Otherwise, for example, a
                                        // count of 4 with 2 documents selected becomes 6. The
                                        // callback runs after this, so the caller sees the new
                                        // count.
                                        if (roomEntity.getDocumentsCount() != null)
                                            roomEntity.setDocumentsCount(roomEntity.getDocumentsCount() +
                                                    zipFormDocsAdapter.selected.size());
                                        LinkZipDocToTRDialog.this.onCallBack.onCallBack(rootEntity);
                                    }
                                }).execute();
                    }
            }
        });

        ListView listView = (ListView) mRoot.findViewById(R.id.docs_listview);
        // The list is put in multiple-choice mode, but which rows count as chosen is decided by
        // the click listener below, through adapter.selected.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(zipFormDocsAdapter);
        TextView emptyTextView = (TextView) mRoot.findViewById(R.id.empty_list_item);
        listView.setEmptyView(emptyTextView);

        mRoot.findViewById(R.id.unlink_zipform).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final UnlinkTransactionRoomDialog unlinkTransactionRoomDialog =
                        UnlinkTransactionRoomDialog.newInstance(roomEntity,
                                zipFormTransactionNameTextView.getText().toString(),
                                new OnCallBackImpl() {
                                    @Override
                                    public void onCallBack(Object object) {
                                        // This dialog closes before the room's transaction id and
                                        // user name are cleared to empty strings.
                                        dismiss();
                                        roomEntity.setZipFormTransactionId("");
                                        roomEntity.setZipFormUserName("");
                                    }
                                });

                // DialogFragment applies a style only if it is set before show creates the dialog.
                unlinkTransactionRoomDialog.setStyle(STYLE_NO_TITLE, 0);
                unlinkTransactionRoomDialog.show(getFragmentManager(), "dialog");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final ZipDocumentEntity zipDocumentEntity = zipFormDocsAdapter.getItem(position);
                // UpToDate documents cannot be selected, so their clicks are ignored.
                // getDraderioStatus() must not be null here.
                if(!zipDocumentEntity.getDraderioStatus().equals(ZipFormDraderioStatus.UpToDate.toString())){
                    // Each click toggles the row. For example, a Changed row clicked once is
                    // added; clicked again it is removed and becomes Changed_old; a third click
                    // adds it back and it keeps Changed_old.
                    if(zipFormDocsAdapter.selected.contains(zipDocumentEntity)){
                        zipFormDocsAdapter.selected.remove(zipDocumentEntity);
                        //a deselected changed document is marked as old
                        if(zipDocumentEntity.getDraderioStatus().equals(ZipFormDraderioStatus.Changed.toString())){
                            zipDocumentEntity.setDraderioStatus(ZipFormDraderioStatus.Changed_old.toString());
                        }
                    }
                    else zipFormDocsAdapter.selected.add(zipDocumentEntity);
                    // Redraws the rows so the selection and status changes show.
                    zipFormDocsAdapter.notifyDataSetChanged();
                }

            }
        });

        // With no documents, INVISIBLE hides the OK button but keeps its space in the layout.
        if (zipFormDocsAdapter.getCount() == 0) okButton.setVisibility(View.INVISIBLE);

        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);

        return parentView;
    }

}
