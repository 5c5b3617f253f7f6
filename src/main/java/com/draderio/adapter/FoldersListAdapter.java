/*
 * Shows folders by name only, for choosing from a simple list. Every list it is given is filtered
 * and sorted by name ascending.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.FolderArrayList;
import com.draderio.core.entity.FolderEntity;

import java.util.List;

public class FoldersListAdapter extends FoldersAdapter {
    public static final String TAG = FoldersListAdapter.class.getSimpleName();

    public FoldersListAdapter(Context context, FolderArrayList folderEntityList) {
        super(context, R.layout.folder_list_item);
        if (folderEntityList == null) {
            // A null list becomes an empty one, so counting and lookup stay valid.
            this.folderEntityList = new FolderArrayList();
        } else {
            setFolderEntityList(folderEntityList);
        }
    }

    public List<FolderEntity> getFolderEntityList() {
        return folderEntityList;
    }

    @Override
    public void setFolderEntityList(
            FolderArrayList folderEntityList) {
        // The one-argument form filters with an empty search string.
        setFolderEntityList(folderEntityList, "");
    }

    public void setFolderEntityList(
            FolderArrayList folderEntityList, String finder) {
        this.folderEntityList = folderEntityList.filter(finder, FolderArrayList.ORDER_BY_NAME_ASC);
    }

    @Override
    public int getCount() {
        return folderEntityList.size();
    }

    @Override
    public FolderEntity getItem(int position) {
        return folderEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
            ViewGroup parent) {

        // No view holder here: the name view is looked up again each time a row is bound.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.folder_list_item, parent, false);
        }
        TextView folderNameTextView = (TextView) convertView.findViewById(R.id.folder_name_textview);
        FolderEntity folderEntity = this.getItem(position);
        folderNameTextView.setText(folderEntity.getName());

        return convertView;
    }

}
