/*
 * Shows a cloud storage listing with each item's name, modified date, a folder or file-type icon,
 * and a marker on items chosen for multi-select. The public selected set is toggled by
 * updateSelected and cleared whenever setItems installs a new listing. backPath is a stack of
 * paths: callers push with addBackPath and pop with popBackPath, and should check isBack first
 * because popping an empty stack throws.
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
import com.draderio.UI;
import com.draderio.cloud.CloudStorageItem;
import com.draderio.core.entity.IconType;
import com.draderio.helper.DocumentHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CloudStorageAdapter extends ArrayAdapter<CloudStorageItem> {

    public static final String TAG = CloudStorageAdapter.class.getSimpleName();
    private List<CloudStorageItem> items;
    /**
     * Membership is decided by the item's equals and hashCode, as with any HashSet.
     */
    public Set<CloudStorageItem> selected = new HashSet<CloudStorageItem>();
    private List<String> backPath = new ArrayList<String>();

    public CloudStorageAdapter(Context context, List<CloudStorageItem> items ) {
        super(context, R.layout.cloud_list_item);
        this.items = items;
    }

    /**
     * Clears the selection because it belonged to the previous listing; this does not notify, so
     * the caller must refresh the list.
     */
    public void setItems(List<CloudStorageItem> items) {
        this.items = items;
        this.selected.clear();
    }

    public List<CloudStorageItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CloudStorageItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CloudItemCache cloudItemCache;
        if (convertView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.cloud_list_item, parent, false);
            cloudItemCache = new CloudItemCache(convertView);
            convertView.setTag(cloudItemCache);
        } else {
            cloudItemCache = (CloudItemCache) convertView.getTag();
        }

        CloudStorageItem cloudStorageItem = getItem(position);
        cloudItemCache.cloudItemName.setText(cloudStorageItem.getFileName());
        // Items with no modified date show empty text.
        cloudItemCache.createdDate.setText(cloudStorageItem.getModified() != null ? UI.DATE_FORMAT.format(cloudStorageItem.getModified()) : "");
        if (cloudStorageItem.isDir()) cloudItemCache.cloudItemImg.setImageResource(R.drawable.ico_folder_lg);
        else {
            // The extension is whatever follows the last dot, so "report.pdf" gives "pdf" and
            // "a.tar.gz" gives "gz"; valueOf matches enum names exactly and is case-sensitive.
            int i = cloudStorageItem.getFileName().lastIndexOf(".");
            String ext = "";
            if (i >= 0)
                ext = cloudStorageItem.getFileName().substring(i + 1, cloudStorageItem.getFileName().length());
            // Unknown extensions fall back to the generic icon
            try {
                cloudItemCache.cloudItemImg.setImageResource(DocumentHelper.getDrawableRes(IconType.valueOf(ext)));
            } catch (IllegalArgumentException e) {
                cloudItemCache.cloudItemImg.setImageResource(DocumentHelper.getDrawableRes(IconType.other));
            }
        }
        // The marker follows the selected set on every bind, so recycled rows never keep an old
        // marker.
        if (selected.contains(cloudStorageItem))
            cloudItemCache.selector.setVisibility(View.VISIBLE);
        else cloudItemCache.selector.setVisibility(View.GONE);

        return convertView;
    }


    private static final class CloudItemCache {

        private final TextView cloudItemName;
        private final TextView createdDate;
        private final ImageView cloudItemImg;
        private final ImageView selector;

        CloudItemCache(View base) {
            this.cloudItemName = (TextView) base.findViewById(R.id.cloud_item_name);
            this.createdDate = (TextView) base.findViewById(R.id.created_date);
            this.cloudItemImg = (ImageView) base.findViewById(R.id.cloud_item_icon);
            this.selector = (ImageView) base.findViewById(R.id.cloud_item_selector);
        }
    }


    /**
     * Removes and returns the last pushed path; it throws IndexOutOfBoundsException when the stack
     * is empty.
     */
    public String popBackPath(){
        return backPath.remove(backPath.size()-1);
    }

    public void addBackPath(String path){
        backPath.add(path);
    }

    public boolean isBack(){
        return backPath.size()>0;
    }


    /**
     * Adds the item if absent and removes it if present, then redraws so the marker changes at
     * once.
     */
    public void updateSelected(CloudStorageItem cloudStorageItem){
        if(selected.contains(cloudStorageItem)) selected.remove(cloudStorageItem);
        else selected.add(cloudStorageItem);
        notifyDataSetChanged();
    }

}
