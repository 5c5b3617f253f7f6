/*
 * Common base for folder adapters: holds the folder list for subclasses, which decide through
 * setFolderEntityList how a new list is stored.
 */
package com.draderio.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.draderio.core.entity.FolderArrayList;
import com.draderio.core.entity.FolderEntity;

/**
 * Base adapter for folders.
 */
public abstract class FoldersAdapter extends ArrayAdapter<FolderEntity> {

    protected FolderArrayList folderEntityList;

    public FoldersAdapter(final Context context, final int resource){
        super(context, resource);
    }

    public abstract void setFolderEntityList(final FolderArrayList foldersEntityList);
}
