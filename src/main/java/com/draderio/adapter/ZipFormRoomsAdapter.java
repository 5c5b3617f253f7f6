/*
 * Lists zip form transactions by name, one CheckedTextView row each. getCount and getItem read the
 * list passed to the constructor or to setZipFormTransactionEntityList, not ArrayAdapter's own
 * storage. The row holder, built once per inflated row, replaces the check mark with a checkbox
 * drawable on the left side.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.draderio.R;
import com.draderio.core.entity.ZipFormTransactionEntity;
import com.draderio.core.entity.ZipFormTransactionList;

public class ZipFormRoomsAdapter extends ArrayAdapter<ZipFormTransactionEntity> {

    public static final String TAG = ZipFormRoomsAdapter.class.getSimpleName();

    /**
     * Protected, so subclasses can read or replace it directly; it must be non-null when the list
     * is drawn, since getCount calls size on it.
     */
    protected ZipFormTransactionList zipFormTransactionEntityList;

    public ZipFormRoomsAdapter(Context ctx, ZipFormTransactionList zipFormTransactionEntities) {
        super(ctx, R.layout.simple_list_item);
        setZipFormTransactionEntityList(zipFormTransactionEntities);
    }

    /**
     * Only swaps the reference and sends no change notification, so a visible list keeps its old
     * rows until the adapter is told the data changed.
     */
    public void setZipFormTransactionEntityList(ZipFormTransactionList zipFormTransactionEntities) {
        this.zipFormTransactionEntityList = zipFormTransactionEntities;
    }

    @Override
    public int getCount() {
        return this.zipFormTransactionEntityList.size();
    }

    @Override
    public ZipFormTransactionEntity getItem(int position) {
        return this.zipFormTransactionEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow the current list order.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid
        // unneccessary calls to findViewById() on each row.
        RoomCache cache;

        // Reuse a previous view if we're not supplied with a new one.
        if (view == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.simple_list_item, parent, false);
            cache = new RoomCache(view);
            view.setTag(cache);
        } else {
            cache = (RoomCache) view.getTag();
        }
        // Only the name is bound here; the row's checked state is not set by this adapter.
        final ZipFormTransactionEntity item = getItem(position);
        cache.roomName.setText(item.getName());
        return view;
    }

    /**
     * Built once per inflated row and kept in the view tag, so the drawable setup below runs once
     * per row view, not on every bind.
     */
    private final static class RoomCache {
        private CheckedTextView roomName;

        private RoomCache(View base) {
            // The cast requires the text_view id in this layout to be a CheckedTextView.
            roomName = (CheckedTextView) base.findViewById(R.id.text_view);
            //set the image to none to avoid showing radio button
            roomName.setCheckMarkDrawable(R.drawable.none);
            //show a check box drawable on the left side
            roomName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_check_yes_no_selector_no_disable, 0, 0, 0);
        }
    }
}
