/*
 * Builds a popup list whose rows are collected in a GroupedListAdapter and then bound to the
 * StickyListHeadersListView in the popup's root layout. Callers add rows with addListItem and then
 * call setClickListener. That call attaches the adapter and the listener, and it sizes the list
 * from the row count at that moment.
 */
package com.draderio.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.draderio.R;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.dialog.BaseDialogFragment;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ListPopup extends SimplePopup {
    private GroupedListAdapter groupedListAdapter;
    /**
     * One header instance is shared by every row, so all rows added through this popup fall under
     * the same group.
     */
    GroupedListItemEntity.SimpleListItemHeader header = new GroupedListItemEntity.SimpleListItemHeader();

    public ListPopup(Context context, int position, int title) {
        super(context, position, title);
        groupedListAdapter = new GroupedListAdapter(new ArrayList<GroupedListItemEntity>());
    }

    public ListPopup(Context context, int position, int title, int width, int height, BaseDialogFragment dialog) {
        super(context, position, title, width, height, dialog);
        groupedListAdapter = new GroupedListAdapter(new ArrayList<GroupedListItemEntity>());
    }

    public ListPopup(Context context, int position, int title, BaseDialogFragment dialog) {
        super(context, position, title, dialog);
        groupedListAdapter = new GroupedListAdapter(new ArrayList<GroupedListItemEntity>());

    }

    /**
     * Appends to the adapter's own list and notifies it, so rows added after setClickListener
     * still appear, but the list height is not recomputed.
     */
    public void addListItem(Object key, String value, Integer drawable) {
        GroupedListItemEntity groupedListItemEntity = new GroupedListItemEntity(header, key, value, drawable);
        groupedListAdapter.getGroupedListItemEntities().add(groupedListItemEntity);
        groupedListAdapter.notifyDataSetChanged();
    }

    public void setClickListener(AdapterView.OnItemClickListener itemClickListener) {
        StickyListHeadersListView list = (StickyListHeadersListView) root.findViewById(R.id.elements_list);
        list.setAdapter(groupedListAdapter);
        list.setOnItemClickListener(itemClickListener);
        ViewGroup.LayoutParams params = list.getLayoutParams();
        // Six rows or fewer get exactly their combined height: four rows at a 48px item height
        // give 192px, and a seventh row switches to the fixed scroll height. With no rows the
        // height is 0.
        params.height = (groupedListAdapter.getCount() <= 6) ? groupedListAdapter.getCount() * context.getResources().getDimensionPixelSize(R.dimen.popup_item_height) :
                context.getResources().getDimensionPixelSize(R.dimen.scroll_popup_height);
        list.setLayoutParams(params);
        root.invalidate();
    }

    public GroupedListAdapter getGroupedListAdapter() {
        return groupedListAdapter;
    }

}
