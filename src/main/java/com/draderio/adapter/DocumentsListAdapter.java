/*
 * Shows a list of documents sorted by name. Tapping a row reveals a delete button on that row
 * only, and pressing it removes the document from the list and passes it to the callback. At
 * construction the adapter copies the given documents into its own sorted DocumentArrayList, so
 * later additions or removals in the caller's list do not reach it, and deletions here change only
 * the copy. buttonPosition is the only per-row state: each tap sets it and redraws, so at most one
 * row shows its delete button.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.DocumentHelper;

import java.util.ArrayList;
import java.util.List;

public class DocumentsListAdapter extends ArrayAdapter<DocumentEntity> {

    public static final String TAG = DocumentsListAdapter.class.getSimpleName();

    private DocumentArrayList documentsList;
    /**
     * Index of the row whose delete button is visible, or -1 for none. Because it is an index, it
     * must be reset when rows shift, as the delete handler does.
     */
    private int buttonPosition = -1;
    /**
     * Defaults to true. The three-argument constructor therefore always allows deletion, and, with
     * showCreateDate left false, never shows the creation date.
     */
    private boolean deleteRowsFunctionality = true;
    private OnCallBackImpl refreshDialog;
    private boolean showCreateDate;

    public DocumentsListAdapter(
            Context context,
            ArrayList<DocumentEntity> documentEntities,
            OnCallBackImpl refreshDialog) {
        super(context, R.layout.document_list_item);
        this.documentsList = new DocumentArrayList();
        this.documentsList.addAll(documentEntities);
        // The list is sorted only here; the order holds afterwards because rows are only ever
        // removed.
        this.documentsList.sort(DocumentArrayList.ORDER_BY_NAME_ASC);
        this.refreshDialog = refreshDialog;
    }

    public DocumentsListAdapter(
            Context context,
            DocumentArrayList documentEntities,
            Boolean showCreateDate,
            Boolean deleteRowsFunctionality,
            OnCallBackImpl refreshDialog) {
        // The Boolean arguments are unboxed on assignment, so passing null throws
        // NullPointerException.
        this(context, documentEntities, refreshDialog);
        this.showCreateDate = showCreateDate;
        this.deleteRowsFunctionality = deleteRowsFunctionality;
    }

    public List<DocumentEntity> getDocumentsList() {
        return documentsList;
    }

    @Override
    public int getCount() {
        return documentsList.size();
    }

    @Override
    public DocumentEntity getItem(int position) {
        return documentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DocumentCache documentCache;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.document_list_item, parent, false);

            documentCache = new DocumentCache(convertView);
            convertView.setTag(documentCache);
        } else {
            documentCache = (DocumentCache) convertView.getTag();
        }

        final DocumentEntity documentEntity = getItem(position);

        documentCache.documentName.setText(documentEntity.getName());
        documentCache.documentIcon.setImageResource(DocumentHelper.getDrawableRes(documentEntity.getIconType()));


        if (deleteRowsFunctionality) {

            if (buttonPosition == position) {
                documentCache.deleteBtn.setVisibility(View.VISIBLE);

                documentCache.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reset before removing the row: otherwise the old index would point at
                        // the next row, which would then show its delete button.
                        buttonPosition = -1;
                        documentsList.remove(documentEntity);
                        notifyDataSetChanged();

                        // The callback runs after the list has changed and the adapter has been
                        // notified, and it receives the deleted entity.
                        refreshDialog.onCallBack(documentEntity);
                    }
                });

            } else {
                documentCache.deleteBtn.setVisibility(View.GONE);
            }

            // The row listener is replaced on every bind and captures this position. Tapping
            // another row moves the delete button there.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonPosition = position;
                    notifyDataSetChanged();
                }
            });

            documentCache.disableLayer.setVisibility(View.GONE);
            documentCache.noActionImg.setVisibility(View.GONE);

            // The spacer is hidden only for rows that can be deleted and are not showing the
            // button. Rows that cannot be deleted, and the row with the button, keep it.
            if (documentEntity.getCanDelete() && buttonPosition != position) {
                convertView.findViewById(R.id.spacer).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.spacer).setVisibility(View.VISIBLE);
            }

        } else {
            documentCache.disableLayer.setVisibility(View.GONE);
            documentCache.noActionImg.setVisibility(View.GONE);
            documentCache.deleteBtn.setVisibility(View.GONE);
        }


        // showCreateDate is set only by a constructor, so all rows of one adapter take the same
        // branch. Example output: the "added" string, a colon with no following space, then the
        // column value.
        if (showCreateDate) {
            documentCache.createdDate.setVisibility(View.VISIBLE);
            // column 1 holds the creation date
            documentCache.createdDate.setText(
                    getContext().getResources().getString(R.string.added) +
                            ":" +
                            documentEntity.getString(1));
            documentCache.documentName.setMaxLines(1);


        }

        return convertView;
    }

    /**
     * Looks up the row's child views once per inflated row; getView fetches the spacer separately
     * on each bind.
     */
    private static final class DocumentCache {

        private final View deleteBtn;
        private final TextView documentName;
        private final ImageView documentIcon;
        private final View noActionImg;
        private final LinearLayout disableLayer;
        private final TextView createdDate;


        private DocumentCache(View base) {
            documentName = (TextView) base.findViewById(R.id.document_name);
            createdDate = (TextView) base.findViewById(R.id.created_date);
            documentIcon = (ImageView) base.findViewById(R.id.document_icon);
            deleteBtn = base.findViewById(R.id.delete_btn);
            noActionImg = base.findViewById(R.id.no_action_icon);
            disableLayer = (LinearLayout) base.findViewById(R.id.disable_layer);
        }
    }

}
