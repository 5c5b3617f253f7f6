/*
 * Base for list screens: a subclass calls init with a layout id, a list view id and an adapter
 * before the view is created, and onCreateView then inflates that layout, finds the list and sets
 * the adapter. On tablets the header view is added above the rows.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draderio.R;
import com.draderio.core.entity.ProfileEntity;

public abstract class TransactionUserListFragment extends BaseFragment {
	protected ListView listView;
	protected ViewGroup header;
	protected ListAdapter listAdapter;
	
	private int mRootId;
	private int listViewId;
	
	public void init(int rootId, int listViewId, ListAdapter listAdapter) {
		this.mRootId = rootId;
		this.listAdapter = listAdapter;
		this.listViewId = listViewId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the container passed in is not used.
		View mRoot = inflater.inflate(mRootId, null);
		listView = (ListView) mRoot.findViewById(listViewId);
        header = (ViewGroup) inflater.inflate(R.layout.header_view, listView, false);
        if (ProfileEntity.isTablet) {
        	// The header has to be added before setAdapter.
        	listView.addHeaderView(header);
            listView.setHeaderDividersEnabled(false);
        }
        listView.setAdapter(listAdapter);
		return mRoot;
	}
}
