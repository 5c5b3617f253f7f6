/*
 * Shows the user's network as a list backed by one static UserAdapter that outlives each fragment
 * instance, so its list, paging state and refresh callbacks are set up only on the first view
 * creation. The sort and filter popups store the chosen values in ProfileEntity, reset paging to
 * row 1 and ask UserData to refresh. The paging refresh callback then replaces or extends the list
 * and notifies the adapter. The search box feeds its text into the paging filter in the same way,
 * and tapping a user swaps the tab content for a TransactionUserFragment. The observer created in
 * onCreate is registered in each onCreateView and unregistered in onDestroyView.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.draderio.EmptyAdapterObserver;
import com.draderio.R;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.adapter.UserAdapter;
import com.draderio.core.UserData;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.NetworkLevelFilter;
import com.draderio.core.entity.OnListItemClick;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.helper.FragmentHelper;
import com.draderio.helper.Helper;
import com.draderio.widget.Search;
import com.draderio.widget.SortFilterPopup;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class NetworkFragment extends BaseFragment {

	/**
	 * Used as the back-stack name and as the tag removed before a user's detail fragment is shown.
	 */
	public static String TAG = NetworkFragment.class.getSimpleName();
    /**
     * Given the adapter's user list in onCreateView, so it watches the same list the adapter
     * shows.
     */
    private EmptyAdapterObserver dataSetObserver;

	/**
	 * Static, so the loaded users and paging state survive when the view is rebuilt; it is null
	 * until the first onCreateView.
	 */
	public static UserAdapter userAdapter;

	private FragmentManager fragmentManager;
	
	/**
	 * Assigned in onCreateView, so onResume depends on the view having been created first.
	 */
	Search search;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        dataSetObserver = new EmptyAdapterObserver(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Puts the kept paging filter back into the rebuilt search box, so the visible text
		// matches the query in effect.
		if (userAdapter!= null && userAdapter.getPaging()!=null)
			search.setSearchText(userAdapter.getPaging().getFilter());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		TabsFragment.mainBarTitleTextView.setText(R.string.network);
		
		((RadioGroup) getActivity().findViewById(R.id.nav_tabs)).check(R.id.network);
		
		mRoot = inflater.inflate(R.layout.network_main, null);
		
		{
			// Each option's key is a UserArrayList order constant, and the header name matches the
			// ProfileEntity key the choice is stored under.
			ArrayList<GroupedListItemEntity> sortEntities = new ArrayList<GroupedListItemEntity>();{
				GroupedListItemEntity.SimpleListItemHeader header = new GroupedListItemEntity.SimpleListItemHeader("NetworkSortBy", null, 0);
				sortEntities.add(new GroupedListItemEntity(header, UserArrayList.ORDER_BY_FIRST_NAME_ASC, getString(R.string.people_sort_fname_asc)));
				sortEntities.add(new GroupedListItemEntity(header, UserArrayList.ORDER_BY_FIRST_NAME_DESC, getString(R.string.people_sort_fname_desc)));
				sortEntities.add(new GroupedListItemEntity(header, UserArrayList.ORDER_BY_LAST_NAME_ASC, getString(R.string.people_sort_lname_asc)));
				sortEntities.add(new GroupedListItemEntity(header, UserArrayList.ORDER_BY_LAST_NAME_DESC, getString(R.string.people_sort_lname_desc)));
				sortEntities.add(new GroupedListItemEntity(header, UserArrayList.ORDER_BY_COMPANY_ASC, getString(R.string.people_sort_company_asc)));
				sortEntities.add(new GroupedListItemEntity(header, UserArrayList.ORDER_BY_COMPANY_DESC, getString(R.string.people_sort_company_desc)));
			}
			// Built once per view creation, so the checked option on its shared header persists
			// between openings of the sort popup.
			final GroupedListAdapter sortAdapter = new GroupedListAdapter(sortEntities);


            RadioButton peopleSorter = (RadioButton) mRoot.findViewById(R.id.tr_people_sort_buttons);
            peopleSorter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    final View popupView = inflater.inflate(R.layout.popup_layout, null, false);
                    // The height is sized for one section, because the sort list has a single
                    // header.
                    final SortFilterPopup popUp = new SortFilterPopup(popupView, R.string.empty, null, null, Helper.getFiltersAdapterHeight(sortAdapter, 1));
                    popUp.showAsDropDown(view);

                    final StickyListHeadersListView listView = (StickyListHeadersListView) popupView.findViewById(R.id.elements_list);
                    listView.setAdapter(sortAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            GroupedListItemEntity entity = sortAdapter.getItem(i);
                            entity.getSimpleListItemHeader().setChecked(entity.getKey());

                            // The stored sort is reused by the initial load and by search, so a
                            // later query keeps this order.
                            ProfileEntity.setFilterValue("NetworkSortBy", sortAdapter.getItem(i).getKey());

                            // Starting again at row 1 makes the refresh callback clear the list
                            // instead of appending to it.
                            userAdapter.getPaging().setFirstRow(1);
                            userAdapter.getPaging().setOrder((String)sortAdapter.getItem(i).getKey());
                            UserData.getInstance().refreshUsersInNetwork(userAdapter.getPaging());
                            popUp.dismiss();
                        }
                    });
                }
            });

            RadioButton filter = (RadioButton)mRoot.findViewById(R.id.network_filter);
            filter.setOnClickListener(new View.OnClickListener() {		
    			@Override
    			public void onClick(final View view) {
    				
    				// Counts extra sections beyond the status one and feeds the popup height.
    				int sectionId = 0;
    				// Rebuilt on every click, so the level options always come from the current
    				// user's filters.
    				ArrayList<GroupedListItemEntity> filtersEntities = new ArrayList<GroupedListItemEntity>();{
    					GroupedListItemEntity.SimpleListItemHeader header = new GroupedListItemEntity.SimpleListItemHeader("NetworkStatusFilter", getString(R.string.network_status_filter), sectionId);
    					filtersEntities.add(new GroupedListItemEntity(header, UserArrayList.NETWORK_STATUS_ALL,  getString(R.string.network_status_filter_all)));
    					filtersEntities.add(new GroupedListItemEntity(header, UserArrayList.NETWORK_STATUS_ACTIVE, getString(R.string.network_status_filter_active)));
    					filtersEntities.add(new GroupedListItemEntity(header, UserArrayList.NETWORK_STATUS_INVITED, getString(R.string.network_status_filter_invited)));
    				
                        // The level section is added only when the user has at least one level
                        // filter.
                        if (UserData.getInstance().getUser().getNetworkLevelFilters() != null && UserData.getInstance().getUser().getNetworkLevelFilters().size() > 0) {
                            sectionId++;
                            header = new GroupedListItemEntity.SimpleListItemHeader("NetworkLevelFilter", getString(R.string.network_level_filter), 2);
                            boolean filterFound = false;
                            for (NetworkLevelFilter filter : UserData.getInstance().getUser().getNetworkLevelFilters()) {
                                filtersEntities.add(new GroupedListItemEntity(header, filter.getId(), filter.getName()));

                                // Checks whether the stored level value is one of the ids now
                                // offered.
                                if (!filterFound && filter.getId().equals(ProfileEntity.getFilterValue("NetworkLevelFilter")))
                                    filterFound = true;
                            }

                            // Otherwise the stored value is reset to "All", so it never names an
                            // id missing from the list.
                            if (!filterFound)
                                ProfileEntity.setFilterValue("NetworkLevelFilter", "All");

                        } else {
                            ProfileEntity.setFilterValue("NetworkLevelFilter", "All");
                        }
    				}
    				
    				final GroupedListAdapter filtersAdapter = new GroupedListAdapter(filtersEntities);
    
    				final View popupView = inflater.inflate(R.layout.popup_layout, null, false);
    				// The height covers sectionId + 1 sections: 2 when level filters exist,
    				// otherwise 1.
    				final SortFilterPopup popUp = new SortFilterPopup(popupView, R.string.filter, null, null, Helper.getFiltersAdapterHeight(filtersAdapter, sectionId + 1));
    					
    				popUp.setRightButton(R.string.apply, new View.OnClickListener() {					
    					@Override
    					public void onClick(View v) {
    						// Items of one section are contiguous and share a header, so the
    						// header name changes once per section. For status items followed by
    						// level items, this writes NetworkStatusFilter and then
    						// NetworkLevelFilter, each with its header's checked key.
    						String filterName = "";
    						for (int i=0; i<filtersAdapter.getCount(); i++){
    							
    							GroupedListItemEntity groupedListItemEntity = filtersAdapter.getItem(i);
    							if (!groupedListItemEntity.getSimpleListItemHeader().getName().equals(filterName)){
    								filterName = groupedListItemEntity.getSimpleListItemHeader().getName();
                                    ProfileEntity.setFilterValue(filterName, groupedListItemEntity.getSimpleListItemHeader().getChecked());
    							}
    							
    						}
    
    						
                            // Paging restarts at row 1 so the refreshed results replace the
                            // current list.
                            userAdapter.getPaging().setFirstRow(1);
                            UserData.getInstance().refreshUsersInNetwork(userAdapter.getPaging());

    						popUp.dismiss();
    						
    					}
    				});
    				
    				popUp.setLeftButton(R.string.cancel, new View.OnClickListener() {		
    					@Override
    					public void onClick(View v) {
    						popUp.dismiss();				
    					}
    				});
    				
    				// The popup is shown before the list is wired. popupView is already inflated,
    				// so the lookup below still works.
    				popUp.showAsDropDown(view);
    			
    				final StickyListHeadersListView listView = (StickyListHeadersListView)popupView.findViewById(R.id.elements_list);
    				listView.setAdapter(filtersAdapter);
    				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    					@Override
    					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    						GroupedListItemEntity groupedListItemEntity = filtersAdapter.getItem(i);

    						// This only marks the pick on the in-memory header, and nothing is
    						// stored until Apply. Because headers are rebuilt on each filter
    						// click, Cancel discards these picks.
    						groupedListItemEntity.getSimpleListItemHeader().setChecked(groupedListItemEntity.getKey());
    						filtersAdapter.notifyDataSetChanged();
    					}		
    				});
    			}});
		}


        // Runs only on the first view creation, because the adapter is static and kept afterwards.
        if (userAdapter == null) {
            userAdapter = new UserAdapter(getActivity());
            // Seeds the list with cached users so something shows before the first refresh
            // returns.
            userAdapter.setUserEntityList(UserData.getCachedUserList());

            userAdapter.getPaging().setRefreshCallback(new OnCallBackImpl<UserArrayList>() {
                @Override
                public void onCallBack(UserArrayList userList) {
                    // Row 1 means a new query, so the old rows are dropped. Any later page is
                    // appended.
                    if (userAdapter.getPaging().getFirstRow() == 1)
                        userAdapter.getUserEntityList().clear();
                    userAdapter.getUserEntityList().addAll(userList);
                    // Caches the whole accumulated list, which seeds the next newly created
                    // adapter.
                    UserData.setCachedUserList(userAdapter.getUserEntityList());

                    // hasMore tells the paging whether another page can be requested.
                    userAdapter.getPaging().finishLoadPage(userList.hasMore());
                    NetworkFragment.userAdapter.notifyDataSetChanged();
                }
            });

            // The paging calls this to fetch a page using its own current row, order and filter.
            userAdapter.getPaging().setRefreshMethod(new Refresh() {
                @Override
                public void refresh() {
                    UserData.getInstance().refreshUsersInNetwork(userAdapter.getPaging());
                }
            });

            // The first load starts at row 1 with the stored sort order.
            userAdapter.getPaging().setFirstRow(1);
            userAdapter.getPaging().setOrder((String) ProfileEntity.getFilterValue("NetworkSortBy"));
            userAdapter.getPaging().getRefreshMethod().refresh();

        }

        // Registered on every view creation and matched by the unregister in onDestroyView, so
        // observers do not pile up on the static adapter.
        userAdapter.registerDataSetObserver(dataSetObserver);
        dataSetObserver.setDataList(userAdapter.getUserEntityList());

        fragmentManager = getFragmentManager();

        final OnListItemClick onListItemClick = new OnListItemClick() {			
			@Override
			public void onClick(Object item, Object showTab) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				// Added to the back stack under TAG, so back returns to the network list.
				ft.addToBackStack(TAG);

                // Removes this fragment and any earlier user detail in the same transaction before
                // the replace.
                FragmentHelper.removeFragment(fragmentManager, ft, TAG);
				FragmentHelper.removeFragment(fragmentManager, ft, TransactionUserFragment.TAG);
				
				
				// showTab picks the detail tab to open. The one-argument onClick passes
				// R.id.contact_info.
				Fragment fragment = TransactionUserFragment.newInstance(null, (UserEntity)item, null, (Integer)showTab);
				
				ft.replace(R.id.tabs_content, fragment, TransactionUserFragment.TAG);
				ft.commit();
			}

			@Override
			public void onClick(Object item) {
				onClick(item, R.id.contact_info);				
			}
		};

		userAdapter.setShareTransactionClickListener(onListItemClick);

		// The header is inflated with container only for layout parameters and is not attached to
		// it.
		showViewTypeChanger(getActivity(), mRoot, inflater.inflate(R.layout.network_main_header, container, false), userAdapter, onListItemClick);
		
		// Each submitted search sets the filter, restarts paging at row 1 with the stored sort,
		// and refreshes.
		search = Search.newInstance(mRoot, userAdapter.getPaging().getFilter(), new OnCallBackImpl(){

            @Override
            public void onCallBack(Object object) {
                userAdapter.getPaging().setFilter((String)object);
                userAdapter.getPaging().setFirstRow(1);
                userAdapter.getPaging().setOrder((String)ProfileEntity.getFilterValue("NetworkSortBy"));
                UserData.getInstance().refreshUsersInNetwork(userAdapter.getPaging());

            }
        });

		return mRoot;
	}

    @Override
    public void onDestroyView() {
        // Unregisters first, because the static adapter outlives this view and would otherwise
        // keep notifying this observer.
        userAdapter.unregisterDataSetObserver(dataSetObserver);
        super.onDestroyView();
    }
}
