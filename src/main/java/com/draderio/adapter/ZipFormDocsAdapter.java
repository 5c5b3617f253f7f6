/*
 * Shows zip form documents as rows with a name, a switch icon and an updated label, and keeps the
 * chosen documents in the public selected set. setEntityList replaces the list and resets the
 * selection to the documents whose status string equals Changed, dropping any earlier choices.
 * getView draws the switch from set membership, but UpToDate documents always get the unavailable
 * image. The updated label appears for both Changed and Changed_old. Because selected is public,
 * code holding the adapter can change it; rows reflect the change only when they are drawn again.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.draderio.R;
import com.draderio.core.entity.ZipDocumentArrayList;
import com.draderio.core.entity.ZipDocumentEntity;
import com.draderio.core.entity.ZipFormDraderioStatus;
import com.draderio.widget.FTextView;

import java.util.HashSet;
import java.util.Set;

public class ZipFormDocsAdapter extends ArrayAdapter<ZipDocumentEntity> {

    public static final String TAG = ZipFormDocsAdapter.class.getSimpleName();

    /**
     * Must be non-null before the list is drawn, since getCount calls size on it and setEntityList
     * iterates it.
     */
    private ZipDocumentArrayList documentEntityList;

    /**
     * A HashSet, so membership depends on ZipDocumentEntity's equals and hashCode.
     */
    public Set<ZipDocumentEntity> selected = new HashSet<ZipDocumentEntity>();

    public ZipFormDocsAdapter(Context ctx, ZipDocumentArrayList documentEntityList) {
        super(ctx, R.layout.zip_documents_list_view, R.id.text_view);
        setEntityList(documentEntityList);
    }

    public void setEntityList(ZipDocumentArrayList documentEntityList) {
        this.documentEntityList = documentEntityList;
        selected.clear();

        for (ZipDocumentEntity zipDocumentEntity:this.documentEntityList){
            // Statuses are compared as strings against the enum's toString value. An entry with
            // status Changed is preselected; one with Changed_old is not, although both show the
            // updated label.
            if (zipDocumentEntity.getDraderioStatus().equals(ZipFormDraderioStatus.Changed.toString())){
                selected.add(zipDocumentEntity);
            }
        }
    }

    @Override
    public int getCount() {
        return this.documentEntityList.size();
    }

    @Override
    public ZipDocumentEntity getItem(int position) {
        return this.documentEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid
        // unneccessary calls to findViewById() on each row.
        ZipDocumentCache cache;

        // Reuse a previous view if we're not supplied with a new one.
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.zip_documents_list_view, parent, false);
            cache = new ZipDocumentCache(view);
            view.setTag(cache);
        } else {
            cache = (ZipDocumentCache) view.getTag();
        }

        final ZipDocumentEntity item = getItem(position);

        if (selected.contains(item)) {
            cache.selector.setImageResource(R.drawable.android_holo_switch_on);
        } else {
            cache.selector.setImageResource(R.drawable.android_holo_switch_off);
        }

        // Checked after the selection so it overrides it: an UpToDate document shows the
        // unavailable image even if it is in selected.
        if (item.getDraderioStatus().equals(ZipFormDraderioStatus.UpToDate.toString())) {
            cache.selector.setImageResource(R.drawable.android_holo_switch_on_na);
        }
        cache.docName.setText(item.getName());
        cache.updated.setVisibility((item.getDraderioStatus().equals(ZipFormDraderioStatus.Changed.toString()) || item.getDraderioStatus().equals(ZipFormDraderioStatus.Changed_old.toString())) ? View.VISIBLE : View.GONE);
        return view;
    }

    @SuppressWarnings("WeakerAccess")
    private final static class ZipDocumentCache {
        private FTextView docName;
        private ImageView selector;
        private FTextView updated;

        private ZipDocumentCache(View base) {
            docName = (FTextView) base.findViewById(R.id.text_view);
            selector = (ImageView) base.findViewById(R.id.zipdoc_selector);
            updated = (FTextView) base.findViewById(R.id.updated);
        }
    }
}
