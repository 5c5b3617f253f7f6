/*
 * Base for the app's screens. It holds a static FragmentManager for back navigation, the root
 * view, and whichever view currently shows the content. showViewTypeChanger adds grid and list
 * radio buttons to the main bar, plus a map button for room adapters. Each button saves the choice
 * in ProfileEntity and re-runs showViewType, which shows the matching view, attaches the adapter
 * and click handling, and records the active view in absListView. Subclasses can also register a
 * back stack listener that calls onResume on a fragment that is visible after a back stack change;
 * onDestroy removes it.
 */
package com.draderio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.draderio.R;
import com.draderio.adapter.DocumentsAdapter;
import com.draderio.adapter.RoomsGridAdapter;
import com.draderio.core.entity.OnListItemClick;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.helper.Helper;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BaseFragment extends Fragment {
    /**
     * Static and shared by all subclasses; onBackPressed dereferences it, so it must be set before
     * any back action.
     */
    public static FragmentManager fragmentManager;
    public String TAG;
    /**
     * Holds list_view or grid_view, whichever showViewType last activated, or null in map mode.
     */
    View absListView;
    protected View mRoot;
    FragmentManager.OnBackStackChangedListener onBackStackChangedListener;

    public void onBackPressed() {
        Helper.hideKeyboard(getActivity(), mRoot);
        fragmentManager.popBackStackImmediate();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's own implementation returns null, so subclasses still inflate their own
        // layout. The part that matters here is clearing the main bar view switcher.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TabsFragment.removeMainBarViewSwitcher();
        return view;
    }

    private void showViewType(final View rootView, final View header, final BaseAdapter adapter, final OnListItemClick onListItemClick) {
        Helper.hideKeyboard(getActivity(), mRoot);
        // Map mode applies only to room adapters: the list, grid and list header are hidden, the
        // map is shown, and absListView is cleared, so getAbsListView returns null. Any other
        // adapter falls through to list or grid even in map mode.
        if (ProfileEntity.isTransactionViewTypeMap() && (adapter instanceof RoomsGridAdapter)) {
            rootView.findViewById(R.id.grid_view).setVisibility(View.GONE);
            Helper.setVisibility(rootView.findViewById(R.id.list_view_header), View.GONE);
            rootView.findViewById(R.id.list_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.map_view).setVisibility(View.VISIBLE);
            absListView = null;
            return;
        }
        // When rooms leave map mode, the map is hidden before the list or grid is shown.
        if (adapter instanceof RoomsGridAdapter) {
            rootView.findViewById(R.id.map_view).setVisibility(View.GONE);
        }

        // Shared by the sticky-header list and the grid, where a click position maps straight to
        // an adapter item.
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onListItemClick.onClick(adapter.getItem(i));
            }
        };

        if (ProfileEntity.isList()) {
            rootView.findViewById(R.id.list_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.grid_view).setVisibility(View.GONE);
            absListView = rootView.findViewById(R.id.list_view);
            // list_view may be a StickyListHeadersListView or a plain ListView, depending on the
            // layout. In the sticky case the adapter must implement StickyListHeadersAdapter or
            // the cast fails.
            if (absListView instanceof StickyListHeadersListView) {
                ((StickyListHeadersListView) absListView).setAdapter((StickyListHeadersAdapter) adapter);
                ((StickyListHeadersListView) absListView).setAreHeadersSticky(false);
                ((StickyListHeadersListView) absListView).setOnItemClickListener(onItemClickListener);
            } else {
                ListView rListView = (ListView) absListView;
                // On tablets the column header is shown only when there are items.
                if (ProfileEntity.isTablet && adapter.getCount() > 0) {
                    Helper.setVisibility(rootView.findViewById(R.id.list_view_header), View.VISIBLE);
                }
                // A blank ImageView is added once as a spacer header. The count check stops
                // repeated calls, one per view-type switch, from stacking more spacers. The
                // divider under it appears only when there are items.
                if (rListView.getHeaderViewsCount() == 0) {
                    rListView.addHeaderView(new ImageView(getActivity()));
                    rListView.setHeaderDividersEnabled(adapter.getCount() > 0);
                }
                ((ListView) absListView).setAdapter(adapter);
                ((ListView) absListView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position 0 is the spacer header view, so items are shifted by one
                        if (i != 0) {
                            // For example, tapping the first real row gives position 1, which maps
                            // to adapter item 0.
                            onListItemClick.onClick(adapter.getItem(i - 1));
                        }
                    }
                });
            }
        } else {
            // Grid mode hides the list and its header, and clicks map straight to items.
            absListView = rootView.findViewById(R.id.grid_view);
            rootView.findViewById(R.id.grid_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.list_view).setVisibility(View.GONE);
            Helper.setVisibility(rootView.findViewById(R.id.list_view_header), View.GONE);
            ((GridView) absListView).setAdapter(adapter);
            ((GridView) absListView).setOnItemClickListener(onItemClickListener);
        }
        // After every switch, DocumentsAdapter also receives the active view and the click
        // handler.
        if (adapter instanceof DocumentsAdapter) {
            ((DocumentsAdapter) adapter).updateView(absListView, onListItemClick);
        }
    }

    public void showViewTypeChanger(Context context, final View rootView, final View header, final BaseAdapter adapter, final OnListItemClick onListItemClick) {
        showViewTypeChanger(context, rootView, header, adapter, onListItemClick, null);
    }

    /**
     * The view is set up first from the stored type; then the radio group is added and the button
     * for that type is checked. viewChangerClick, when given, is called with null after a grid or
     * list switch, but the map button does not call it.
     */
    public void showViewTypeChanger(Context context, final View rootView, final View header, final BaseAdapter adapter, final OnListItemClick onListItemClick, final OnCallBackImpl viewChangerClick) {
        showViewType(rootView, header, adapter, onListItemClick);
        RadioGroup radioGroup = TabsFragment.addMainBarRadioGroup(context);
        TabsFragment.addMainBarRadioButton(context, radioGroup, R.id.ico_view_grid_selector, R.drawable.ico_view_grid_selector,
                R.string.cd_view_grid_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProfileEntity.setViewType(ProfileEntity.VIEW_TYPE_GRID);
                        showViewType(rootView, header, adapter, onListItemClick);
                        adapter.notifyDataSetChanged();
                        if (viewChangerClick != null) {
                            viewChangerClick.onCallBack(null);
                        }
                    }
                });
        TabsFragment.addMainBarRadioButton(context, radioGroup, R.id.ico_view_list_selector, R.drawable.ico_view_list_selector,
                R.string.cd_view_list_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProfileEntity.setViewType(ProfileEntity.VIEW_TYPE_LIST);
                        showViewType(rootView, header, adapter, onListItemClick);
                        adapter.notifyDataSetChanged();
                        if (viewChangerClick != null) {
                            viewChangerClick.onCallBack(null);
                        }
                    }
                });
        // The map button is offered only for room adapters.
        if (adapter instanceof RoomsGridAdapter) {
            TabsFragment.addMainBarRadioButton(context, radioGroup, R.id.ico_view_map_selector, R.drawable.ico_view_map_selector,
                    R.string.cd_view_map_selector, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ProfileEntity.setViewType(ProfileEntity.VIEW_TYPE_MAP);
                            showViewType(rootView, header, adapter, onListItemClick);
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
        // The checked button matches what showViewType displayed: in map mode rooms get map, and
        // other adapters fall back to list or grid by the stored type.
        if (ProfileEntity.isTransactionViewTypeMap()) {
            if (adapter instanceof RoomsGridAdapter) {
                radioGroup.check(R.id.ico_view_map_selector);
            } else if (ProfileEntity.isList()) {
                radioGroup.check(R.id.ico_view_list_selector);
            } else {
                radioGroup.check(R.id.ico_view_grid_selector);
            }
        } else if (ProfileEntity.isList()) {
            radioGroup.check(R.id.ico_view_list_selector);
        } else {
            radioGroup.check(R.id.ico_view_grid_selector);
        }
    }

    public View getAbsListView() {
        return absListView;
    }

    public View getRoot() {
        return mRoot;
    }

    /**
     * On each back stack change, finds the fragment by elem's tag and calls onResume on it if it
     * is visible. It uses this fragment's manager and does nothing once that manager is null.
     */
    protected <T extends BaseFragment> FragmentManager.OnBackStackChangedListener createBackStackChangedListener(final T elem) {
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {

            public void onBackStackChanged() {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    T currFrag = (T) fragmentManager.findFragmentByTag(elem.getTag());
                    if (currFrag.isVisible()) {
                        currFrag.onResume();
                    }
                }
            }
        };
        return result;
    }

    /**
     * Registers on this fragment's manager, so call it while attached. Only the listener kept in
     * the field is removed in onDestroy.
     */
    protected <T extends BaseFragment> void addResumeOnBackStackChange(final T elem) {
        onBackStackChangedListener = createBackStackChangedListener(elem);
        getFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy, while getFragmentManager still returns the manager it
        // was added to.
        if (onBackStackChangedListener != null) {
            getFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);
        }
        super.onDestroy();
    }
}
