/*
 * Lists a room's documents for one user, each row with a checkbox that grants or revokes that
 * user's access to the document. Setting the list sorts it by name. getView binds rows through a
 * DocumentCache holder and attaches a fresh click listener. The listener runs a grant or revoke
 * task and cancels the opposite one if it is running. accessToAllDocuments sends one room-wide
 * grant or revoke for the user and then calls refreshAccessCallback. Individual changes update the
 * entity and reset the TransactionDataStorage lists through the task callback.
 */
package com.draderio.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.api.GrantUserAccessToAllDocumentsCommand;
import com.draderio.core.api.RevokeUserAccessFromAllDocumentsCommand;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.core.task.GrantAccessToDocumentTask;
import com.draderio.core.task.RevokeAccessToDocumentTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.DocumentHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AccessDocumentAdapter extends ArrayAdapter<DocumentEntity> {

    public static final String TAG = AccessDocumentAdapter.class.getSimpleName();

    private final UserEntity userEntity;
    private final OnCallBackImpl refreshAccessCallback;
    private final boolean canManage;
    private final String roomId;
    private List<DocumentEntity> documentEntityList;
    private TransactionDataStorage transactionDataStorage;

    public AccessDocumentAdapter(Context context, TransactionDataStorage transactionDataStorage, List<DocumentEntity> documentEntityList, UserEntity userEntity, boolean canManage, String roomId,
                                 OnCallBackImpl refreshAccessCallback) {
        // Only the layout reaches the superclass. Count and items come from documentEntityList
        // through the overrides below, so the list passed here must be non-null.
        super(context, R.layout.document_access_item);
        setDocumentEntityList(documentEntityList);
        this.transactionDataStorage = transactionDataStorage;
        this.userEntity = userEntity;
        this.refreshAccessCallback = refreshAccessCallback;
        this.canManage = canManage;
        this.roomId = roomId;
    }

    public List<DocumentEntity> getDocumentEntityList() {
        return documentEntityList;
    }

    /**
     * Sorts the given list in place, case-insensitively by name, so the caller's list is reordered
     * too and getItem positions follow that order. A null list throws from Collections.sort.
     */
    public void setDocumentEntityList(List<DocumentEntity> documentEntityList) {
        this.documentEntityList = documentEntityList;
        Collections.sort(this.documentEntityList, new DocumentEntityComparator());
    }

    @Override
    public int getCount() {
        return documentEntityList.size();
    }

    @Override
    public DocumentEntity getItem(int position) {
        return documentEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocumentCache documentCache;
        // A new row is inflated and given a fresh holder. A recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.document_access_item, parent, false);

            documentCache = new DocumentCache(convertView);

            convertView.setTag(documentCache);
        } else {
            documentCache = (DocumentCache) convertView.getTag();
        }

        DocumentEntity documentEntity = getItem(position);

        documentCache.getNameTextView().setText(documentEntity.getName());
        documentCache.getDocIcon().setImageResource(DocumentHelper.getDrawableRes(documentEntity.getIconType()));

        // Enabled only when the document allows access changes and canManage is true. With
        // canManage false, every row is disabled.
        if (!documentEntity.isCanChangeAccess() || !canManage) {
            documentCache.getAccessCheckBox().setEnabled(false);
        } else {
            documentCache.getAccessCheckBox().setEnabled(true);
        }
        documentCache.getAccessCheckBox().setChecked(documentEntity.isHasAccess());
        documentCache.getAccessCheckBox().setButtonDrawable(R.drawable.btn_check_yes_no_selector);
        // A new listener is attached on every bind, so a recycled row's checkbox acts on the
        // entity it now shows, not the one bound earlier.
        documentCache.getAccessCheckBox().setOnClickListener(new OnChangeAccessClickListener(documentEntity, documentCache));

        documentCache.setDocumentEntity(documentEntity);

        return convertView;
    }


    /**
     * Nothing is sent when the list is empty or no document is changeable; with canManage false
     * the loop never sets needAction. A filter of R.string.none revokes the user's access to all
     * documents in the room, and any other value grants it. In both branches the response is
     * ignored and refreshAccessCallback is called with no argument.
     */
    public void accessToAllDocuments(int filter) {
        boolean needAction = false;
        for(DocumentEntity documentEntity : documentEntityList) {
            if(documentEntity.isCanChangeAccess() && canManage) {
                needAction = true;
                break;
            }
        }
        if(!needAction) {
            return;
        }

        if(filter == R.string.none) {
            new CommonCommandTask<RootEntity>(new RevokeUserAccessFromAllDocumentsCommand(roomId, userEntity.getId()), new OnCallBackImpl<RootEntity>() {
                @Override
                public void onCallBack(RootEntity rootEntity) {
                    refreshAccessCallback.onCallBack();
                }
            }).execute();
        } else {
            new CommonCommandTask<RootEntity>(new GrantUserAccessToAllDocumentsCommand(roomId, userEntity.getId()), new OnCallBackImpl() {
                @Override
                public void onCallBack(Object o) {
                    refreshAccessCallback.onCallBack();
                }
            }).execute();
        }
    }

    /**
     * Holds the entity and row holder captured at bind time. When a task field is non-null, that
     * task is reused instead of a new one being built. The field for the other direction is the
     * one checked for cancelling.
     */
    private class OnChangeAccessClickListener implements View.OnClickListener {
        private final DocumentEntity documentEntity;
        private final DocumentCache documentCache;
        GrantAccessToDocumentTask grantAccessToDocumentTask;
        RevokeAccessToDocumentTask revokeAccessToDocumentTask;

        public OnChangeAccessClickListener(DocumentEntity documentEntity, DocumentCache documentCache) {
            this.documentEntity = documentEntity;
            this.documentCache = documentCache;
        }

        @Override
        public void onClick(View v) {
            // The entity's hasAccess is set to the state chosen at click time only after the
            // request completes. The cached people and document lists are reset so they reload.
            final boolean checked = documentCache.getAccessCheckBox().isChecked();
            OnCallBackImpl<RootEntity> onCallBack = new OnCallBackImpl<RootEntity>() {
                @Override
                public void onCallBack(RootEntity rootEntity) {
                    documentEntity.setHasAccess(checked);
                    transactionDataStorage.resetPeopleList();
                    transactionDataStorage.resetDocumentsList();
                }
            };

            CommonCommandTask cancelTask;
            // By the time onClick runs, the checkbox already shows its new state: checked means
            // grant, unchecked means revoke. The task receives the checkbox itself along with both
            // ids.
            if (documentCache.getAccessCheckBox().isChecked()) {
                cancelTask = revokeAccessToDocumentTask;
                GrantAccessToDocumentTask task;
                if (grantAccessToDocumentTask == null) {
                    task = new GrantAccessToDocumentTask(userEntity.getId(), documentEntity.getId(), documentCache.getAccessCheckBox(), onCallBack);
                } else {
                    task = grantAccessToDocumentTask;
                }
                // A task that is still running is not executed again, so a repeated click in the
                // same direction starts no second request from it.
                if (!task.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    task.execute();
                }
            } else {
                cancelTask = grantAccessToDocumentTask;
                RevokeAccessToDocumentTask task;
                if (revokeAccessToDocumentTask == null) {
                    task = new RevokeAccessToDocumentTask(userEntity.getId(), documentEntity.getId(), documentCache.getAccessCheckBox(), onCallBack);
                } else {
                    task = revokeAccessToDocumentTask;
                }
                if (!task.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    task.execute();
                }
            }
            // Cancel the opposite request if it is still running.
            if (cancelTask != null && cancelTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                // cancel(true) allows the opposite task's worker thread to be interrupted.
                cancelTask.cancel(true);
            }
        }
    }

    /**
     * Compares names ignoring case, so "budget" and "Budget" sort together. A null name would
     * throw.
     */
    private static class DocumentEntityComparator implements Comparator<DocumentEntity> {
        @Override
        public int compare(DocumentEntity lhs, DocumentEntity rhs) {
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }


    /**
     * View holder stored in each row's tag. documentEntity records which entity the row currently
     * shows.
     */
    public final class DocumentCache {

        private final TextView nameTextView;
        private final ImageView docIcon;
        private final CheckBox accessCheckBox;
        private DocumentEntity documentEntity;
        private final View backgroundImg;

        public DocumentCache(View base) {
            nameTextView = (TextView) base.findViewById(R.id.document_name);
            docIcon = (ImageView) base.findViewById(R.id.document_icon);
            accessCheckBox = (CheckBox) base.findViewById(R.id.access_checkbox);
            backgroundImg = base.findViewById(R.id.background_img);
        }

        public DocumentEntity getDocumentEntity() {
            return documentEntity;
        }

        public void setDocumentEntity(DocumentEntity documentEntity) {
            this.documentEntity = documentEntity;
        }

        public CheckBox getAccessCheckBox() {
            return accessCheckBox;
        }

        public TextView getNameTextView() {
            return nameTextView;
        }

        public ImageView getDocIcon() {
            return docIcon;
        }

        public View getBackgroundImg() {
            return backgroundImg;
        }
    }
}
