/*
 * Shows the documents chosen for combining; at most one row shows a delete button, held in
 * deleteButtonPosition, where -1 means none. Tapping that button removes its document, clears the
 * position, redraws and passes the removed document to the OnCallBackImpl callback. Row ids come
 * from mIdMap, which setItems builds from each item's index at that moment. Items are typed
 * Object, but getView casts each one to DocumentEntity, so nothing else may be in the list.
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
import com.draderio.UI;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.DocumentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CombineDocumentsAdapter extends ArrayAdapter<Object> {

    public static final String TAG = CombineDocumentsAdapter.class.getSimpleName();
    private ArrayList<Object> documentsList;
    /**
     * Maps each item to its index when setItems ran and is not rebuilt on delete: for [A,B,C] with
     * B removed, getItemId(1) still returns 2, C's original index. If one item appears twice, both
     * entries share the later index.
     */
    HashMap<Object, Integer> mIdMap;
    private OnCallBackImpl refreshDialog;
    int deleteButtonPosition = -1;

    public CombineDocumentsAdapter(Context context, ArrayList<Object> documentEntities, OnCallBackImpl refreshDialog) {
        super(context, R.layout.document_list_item);
        setItems(documentEntities);
        this.refreshDialog = refreshDialog;
    }

    public List<Object> getDocumentsList() {
        return documentsList;
    }


    @Override
    public int getCount() {
        return documentsList.size();
    }

    @Override
    public Object getItem(int position) {
        return documentsList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Positions outside the map give UI.INVALID_ID; a position in range looks up the item and
        // unboxes its stored index.
        return position >= 0 && position < mIdMap.size() ? mIdMap.get(getItem(position)) : UI.INVALID_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DocumentCache documentCache;
        if (convertView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.document_list_item, parent, false);
            documentCache = new DocumentCache(convertView);
            convertView.setTag(documentCache);
        } else {
            documentCache = (DocumentCache) convertView.getTag();
        }

        final DocumentEntity documentEntity = (DocumentEntity) getItem(position);
        documentCache.documentName.setText(documentEntity.getName());
        documentCache.documentIcon.setImageResource(DocumentHelper.getDrawableRes(documentEntity.getIconType()));

        // Spacer and disable layer are reset first because recycled rows may still show them from
        // an earlier bind.
        documentCache.spacer.setVisibility(View.GONE);

        documentCache.disableLayer.setVisibility(View.GONE);
        if(deleteButtonPosition==position) {
            documentCache.spacer.setVisibility(View.VISIBLE);
            documentCache.deleteBtn.setVisibility(View.VISIBLE);
            // A new listener is set on each bind that shows the button, so it always refers to
            // this row's document.
            documentCache.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the position before the redraw keeps the button from moving onto
                    // the row that slides up into this place.
                    deleteButtonPosition=-1;
                    // Removal is by object, so the first equal entry goes, whatever position it
                    // now holds.
                    documentsList.remove(documentEntity);
                    notifyDataSetChanged();
                    refreshDialog.onCallBack(documentEntity);
                }
            });
        }else
            documentCache.deleteBtn.setVisibility(View.GONE);




        // && binds tighter than ||, so this reads (not PDF and not e-signed) or virtual: a non-PDF
        // e-signed document gets no icon, while any virtual one does.
        if (!documentEntity.isPDF() && !documentEntity.isESigned() || documentEntity.isVirtual()) {
            documentCache.noActionImg.setVisibility(View.VISIBLE);
            documentCache.spacer.setVisibility(View.VISIBLE);
        }else
            documentCache.noActionImg.setVisibility(View.GONE);

        documentCache.createdDate.setVisibility(View.VISIBLE);
        // The date text comes from the entity's string at index 1, after the word "Added" and a
        // colon.
        documentCache.createdDate.setText(getContext().getResources().getString(R.string.added)+":" +
                documentEntity.getString(1));

        documentCache.documentName.setMaxLines(1);
        return convertView;
    }

    public void setItems(ArrayList<Object> documentsList) {
        // The map is rebuilt from scratch, so ids from an earlier list are dropped.
        mIdMap = new HashMap<>();
        for (int i = 0; i < documentsList.size(); i++) {
            mIdMap.put(documentsList.get(i), i);
        }
        this.documentsList = documentsList;
        deleteButtonPosition=-1;
    }

    public int getDeleteButtonPosition() {
        return deleteButtonPosition;
    }
    /**
     * Toggles: choosing 2 while 2 is shown gives -1, while choosing 3 moves the button there; the
     * caller must refresh the list afterwards.
     */
    public void setDeleteButtonPosition(int deleteButtonPosition) {
        // Selecting the same position again hides the delete button
        if(this.deleteButtonPosition!=deleteButtonPosition)
            this.deleteButtonPosition = deleteButtonPosition;
        else this.deleteButtonPosition = -1;
    }

    /**
     * Holds one row's child views so they are found once per inflated view.
     */
    private static final class DocumentCache {

        private final TextView documentName;
        private final TextView createdDate;

        private final ImageView documentIcon;
        private final View deleteBtn;
        private final View noActionImg;
        private final LinearLayout disableLayer;
        private final View spacer;

        private DocumentCache(View base) {
            this.documentName = (TextView) base.findViewById(R.id.document_name);
            this.createdDate = (TextView) base.findViewById(R.id.created_date);
            this.documentIcon = (ImageView) base.findViewById(R.id.document_icon);
            this.deleteBtn = base.findViewById(R.id.delete_btn);
            this.noActionImg = base.findViewById(R.id.no_action_icon);
            this.disableLayer = (LinearLayout)base.findViewById(R.id.disable_layer);
            this.spacer = base.findViewById(R.id.spacer);
        }

    }

}
