/*
 * Swaps a fragment's list or grid view for an empty-state view whenever the observed data changes.
 * The item count comes from the adapter when one was given, otherwise from the list; with neither,
 * nothing changes until setDataList supplies a list. On tablets the empty state is the empty_grid
 * view and the list header is shown in list mode, while phones use the empty_grid_text view.
 */
package com.draderio;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.draderio.core.entity.ProfileEntity;
import com.draderio.fragments.BaseFragment;
import com.draderio.helper.Helper;

import java.util.List;

public class EmptyAdapterObserver extends DataSetObserver {
    final BaseFragment fragment;
    BaseAdapter adapter;
    List arrayList;


    public EmptyAdapterObserver(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public EmptyAdapterObserver(BaseFragment fragment, List arrayList) {
        this.fragment = fragment;
        this.arrayList = arrayList;
    }

    public EmptyAdapterObserver(BaseFragment fragment, BaseAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }


    @Override
    public void onChanged() {
        super.onChanged();
        View absListView = fragment.getAbsListView();
        View root = fragment.getRoot();
        View definedEmptyGrid = root.findViewById(R.id.empty_grid);
        View emptyGridText = root.findViewById(R.id.empty_grid_text);
        View headerView = root.findViewById(R.id.list_view_header);

        // Also a no-op while the fragment has no list view yet.
        if (absListView != null && (arrayList != null || adapter != null)) {
            int count = 0;
            if (adapter != null) {
                count = adapter.getCount();
            } else {
                count = arrayList.size();
            }
            // Zero items: header and list hidden, one empty view shown; e.g. a tablet with an
            // empty adapter shows empty_grid, not empty_grid_text.
            if (count == 0) {
                Helper.setVisibility(headerView, View.GONE);
                absListView.setVisibility(View.GONE);
                if (ProfileEntity.isTablet) {
                    Helper.setVisibility(definedEmptyGrid, View.VISIBLE);
                } else {
                    Helper.setVisibility(emptyGridText, View.VISIBLE);
                }
            } else {
                // Header dividers only apply in list mode and to a real ListView.
                if (ProfileEntity.isList()) {
                    if (absListView instanceof ListView) {
                        ((ListView) absListView).setHeaderDividersEnabled(true);
                    }

                    if (ProfileEntity.isTablet) {
                        Helper.setVisibility(headerView, View.VISIBLE);
                    }
                }

                absListView.setVisibility(View.VISIBLE);
                Helper.setVisibility(definedEmptyGrid, View.GONE);
                Helper.setVisibility(emptyGridText, View.GONE);
            }
        }
    }

    /**
     * Stores the reference, so later size reads see changes made to the same list.
     */
    public void setDataList(List arrayList) {
        this.arrayList = arrayList;
    }
}
