/*
 * Lists either documents or task-document placeholders for a single-choice assignment, showing an
 * on switch only for the item held in selected. DocumentEntity rows show name, owner and file-type
 * icon; every other item is cast to TaskDocumentEntity and shown with a checklist icon under a
 * task list header. Header names are looked up through TransactionDataStorage, and a header
 * appears only where the name differs from the previous row, so task rows must be ordered by task
 * list. setSelected does not refresh the list, so callers must notify the adapter after changing
 * the selection.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.entity.DocTaskEntity;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.IconType;
import com.draderio.core.entity.TaskDocumentEntity;
import com.draderio.core.entity.TaskEntity;
import com.draderio.helper.DocumentHelper;

import java.util.ArrayList;
import java.util.List;

public class AssignDocumentsAdapter extends ArrayAdapter<DocTaskEntity> {

    private List<DocTaskEntity> documentEntityList = new ArrayList<DocTaskEntity>();
    private Context context;
    private TransactionDataStorage transactionDataStorage;
    private DocTaskEntity selected;

    public AssignDocumentsAdapter(Context context, TransactionDataStorage transactionDataStorage, List<DocTaskEntity> documentEntityList,boolean isDocuments) {
        super(context, R.layout.assign_document_item);
        this.context = context;
        this.transactionDataStorage = transactionDataStorage;
        // The list is kept by reference, so later changes by the caller appear once the adapter is
        // notified.
        setDocumentEntityList(documentEntityList,isDocuments);

    }

    public List<DocTaskEntity> getDocumentEntityList() {
        return documentEntityList;
    }

    public void setDocumentEntityList(List<DocTaskEntity> documentEntityList, boolean isDocuments) {
        // Replaces the list as given; nothing is copied or filtered.
        this.documentEntityList = documentEntityList;
    }

    @Override
    public int getCount() {
        return documentEntityList.size();
    }

    @Override
    public DocTaskEntity getItem(int position) {
        return documentEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DocumentCache documentCache;
        if (convertView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.assign_document_item, parent, false);
            documentCache = new DocumentCache(convertView);
            convertView.setTag(documentCache);
        } else {
            documentCache = (DocumentCache) convertView.getTag();
        }
        final DocTaskEntity docTaskEntity = getItem(position);
        // Selection is compared by identity, so only the very same object shows the on switch, not
        // an equal copy.
        documentCache.addIcon.setImageResource(docTaskEntity == selected ? R.drawable.android_holo_switch_on : R.drawable.android_holo_switch_off);
        if (docTaskEntity instanceof DocumentEntity) {
            DocumentEntity documentEntity = (DocumentEntity) docTaskEntity;
            documentCache.documentNameTextView.setText(documentEntity.getName());
            documentCache.ownerTextView.setText(documentEntity.getString(2));
            documentCache.documentIcon.setImageResource(DocumentHelper.getDrawableRes(documentEntity.getIconType()));
        } else {
            TaskDocumentEntity taskDocumentEntity = (TaskDocumentEntity) docTaskEntity;
            TaskEntity taskEntity = taskDocumentEntity.getTaskEntity();
            documentCache.documentNameTextView.setText(taskDocumentEntity.getDocumentPlaceholderText());
            // Tasks that require approval get the required checklist icon; all others get the
            // optional one.
            documentCache.documentIcon.setImageResource(DocumentHelper.getDrawableRes(taskEntity.isRequiresApproval() ? IconType.checklist_req : IconType.checklist_opt));
            // Headers are compared by task list name, not by id, so two task lists with the same
            // name fall under one header.
            String taskListName = transactionDataStorage.getTaskListById(taskEntity.getTaskListId()).getTaskListName();

            // Show the task list header only where it differs from the previous item's
            if (position == 0) {
                documentCache.tasklistName.setText(taskListName);
                documentCache.tasklistName.setVisibility(View.VISIBLE);
            } else {
                // The previous item is cast as well, so a task row expects the row before it to be
                // a task row too.
                TaskDocumentEntity taskDocumentEntityPrev = (TaskDocumentEntity) getItem(position - 1);
                String tmpTitle = transactionDataStorage.getTaskListById(taskDocumentEntityPrev.getTaskEntity().getTaskListId()).getTaskListName();
                if (taskListName.equals(tmpTitle)) {
                    documentCache.tasklistName.setVisibility(View.GONE);
                } else {
                    documentCache.tasklistName.setVisibility(View.VISIBLE);
                    documentCache.tasklistName.setText(taskListName);
                }
            }
        }
        return convertView;
    }

    public void setSelected(DocTaskEntity selected) {
        this.selected = selected;
    }

    public DocTaskEntity getSelected() {
        return selected;
    }

    /**
     * Holds one row's child views so they are found once per inflated view.
     */
    private static final class DocumentCache {

        private final TextView documentNameTextView;
        private final TextView tasklistName;
        private final TextView ownerTextView;

        private final ImageView documentIcon;
        private final ImageView addIcon;

        DocumentCache(View base) {
            this.documentNameTextView = (TextView) base.findViewById(R.id.document_name_textview);
            this.tasklistName = (TextView) base.findViewById(R.id.tasklist_name_textview);
            this.ownerTextView = (TextView) base.findViewById(R.id.owner);
            this.documentIcon = (ImageView) base.findViewById(R.id.document_icon);
            this.addIcon = (ImageView) base.findViewById(R.id.add_icon);
        }

    }

}
