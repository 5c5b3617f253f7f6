/*
 * Shows checkable text rows grouped under sticky section headers, for a StickyListHeadersListView.
 * Each item points to a shared header object that gives the header's id, title and the key of the
 * checked item in that group. getView marks a row as checked when its key matches that checked
 * key. getHeaderView and getHeaderId use the same header objects for grouping and titles. The list
 * given to the constructor is also handed to ArrayAdapter and grows in place through addFilters.
 */
package com.draderio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.ProfileEntity;

import java.util.List;

import org.apache.commons.lang.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class GroupedListAdapter extends ArrayAdapter<GroupedListItemEntity>
        implements StickyListHeadersAdapter {

    /**
     * A working field that getView replaces on every call; it keeps no state between rows.
     */
    GroupedItemCache groupedItemCache;
    private List<GroupedListItemEntity> groupedListItemEntities;

    public GroupedListAdapter(List<GroupedListItemEntity> filters) {
        // The same list is given to ArrayAdapter and kept here, so both refer to one collection.
        super(ProfileEntity.getContext(), R.layout.simple_list_item, filters);
        this.groupedListItemEntities = filters;
    }

    @Override
    public int getCount() {
        return groupedListItemEntities.size();
    }

    @Override
    public GroupedListItemEntity getItem(int position) {
        return groupedListItemEntities.get(position);
    }

    public List<GroupedListItemEntity> getGroupedListItemEntities() {
        return groupedListItemEntities;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(ProfileEntity.getContext()).
                    inflate(R.layout.simple_list_item, parent, false);
            groupedItemCache = new GroupedItemCache(convertView);
            convertView.setTag(groupedItemCache);
        } else {
            groupedItemCache = (GroupedItemCache) convertView.getTag();
        }

        GroupedListItemEntity groupedListItemEntity = this.getItem(position);
        groupedItemCache.text.setText(groupedListItemEntity.getText());

        // A row is checked only when its key equals its header's checked value. A row with no
        // header is always unchecked, and reset explicitly because recycled rows may still be
        // checked.
        if (groupedListItemEntity.getSimpleListItemHeader() != null) {
            groupedItemCache.text.setChecked(groupedListItemEntity.getKey().equals(
                    groupedListItemEntity.getSimpleListItemHeader().getChecked()));
        } else {
            groupedItemCache.text.setChecked(false);
        }
        // The icon is set from a drawable resource id, or cleared so a recycled row loses an
        // earlier icon.
        if (groupedListItemEntity.getImage() != null) {
            groupedItemCache.text.setCompoundDrawablesWithIntrinsicBounds(groupedListItemEntity.getImage(), 0, 0, 0);
        } else {
            groupedItemCache.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        final GroupedListItemEntity groupedListItemEntity = this.getItem(position);
        HeaderViewHolder holder;
        LayoutInflater mInflater = LayoutInflater.from(ProfileEntity.getContext());

        if (view == null) {
            view = mInflater.inflate(R.layout.sticky_header, parent, false);
            holder = new HeaderViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.text1);
            holder.view = view.findViewById(R.id.sticky_header);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }
        // The header is hidden when the item has no header object or the title is empty.
        if (groupedListItemEntity.getSimpleListItemHeader() != null && !StringUtils.isEmpty((groupedListItemEntity.getSimpleListItemHeader().getTitle()))) {
            holder.view.setVisibility(View.VISIBLE);
            holder.textView.setText(groupedListItemEntity.getSimpleListItemHeader().getTitle());
        } else {
            holder.view.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        GroupedListItemEntity groupedListItemEntity = this.getItem(position);

        return groupedListItemEntity.getSimpleListItemHeader().getId();
    }

    /**
     * Linear search that returns the first item whose key equals the argument, or null if none
     * does. Every item's key must be non-null.
     */
    public GroupedListItemEntity getItemByKey(Object key) {
        GroupedListItemEntity groupedListItemEntity = null;
        for (GroupedListItemEntity g : groupedListItemEntities) {
            if (g.getKey().equals(key)) {
                groupedListItemEntity = g;
                break;
            }
        }
        return groupedListItemEntity;
    }

    /**
     * Adds to the shared list in place and then asks attached views to refresh.
     */
    public void addFilters(List<GroupedListItemEntity> filters) {
        this.groupedListItemEntities.addAll(filters);
        this.notifyDataSetChanged();
    }

    private static final class GroupedItemCache {
        private final CheckedTextView text;

        private GroupedItemCache(View base) {
            text = (CheckedTextView) base.findViewById(R.id.text_view);
        }
    }

    private class HeaderViewHolder {
        public TextView textView;
        public View view;
    }
}
