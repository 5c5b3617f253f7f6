/*
 * Shows a paged, sortable, filterable list of items that need attention, and opens the matching
 * task or room when a row is tapped. onCreateView builds the sort and filter popups, and it
 * creates the list adapter only on the first view or after a change broadcast. That adapter's
 * paging object holds the shared query state: first row, order, search text, a refresh method that
 * sends the request and a callback that merges the returned page. The sort popup, the filter Apply
 * button and the search box all reset the first row to 1 before calling refresh, so the results
 * replace the list instead of being appended.
 */
package com.draderio.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.draderio.EmptyAdapterObserver;
import com.draderio.R;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.adapter.ItemsRequiringAttentionAdapter;
import com.draderio.core.api.GetItemsRequiringAttentionCommand;
import com.draderio.core.api.GetRoomDetailCommand;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.ItemRequiringAttentionEntity;
import com.draderio.core.entity.ItemRequiringAttentionList;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomArrayList;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RoomList;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.helper.BroadcastHelper;
import com.draderio.helper.FragmentHelper;
import com.draderio.helper.Helper;
import com.draderio.widget.Search;
import com.draderio.widget.SortFilterPopup;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TasksDashboardFragment extends BaseFragment {
    /**
     * Also used as the back stack name when this fragment is detached to open a task or room.
     */
    public static String TAG = TasksDashboardFragment.class.getSimpleName();

    /**
     * Kept across view recreation, so returning to this screen reuses the loaded rows without a
     * new request.
     */
    public ItemsRequiringAttentionAdapter itemsRequiringAttentionAdapter;
    private EmptyAdapterObserver dataSetObserver;
    /**
     * Accumulates the pages returned by the refresh callback, and is handed to both the adapter
     * and the empty-list observer.
     */
    private ItemRequiringAttentionList itemRequiringAttentionList;
    /**
     * Set by the broadcast receiver and cleared when onCreateView rebuilds the adapter.
     */
    private boolean adapterStale;
    Search search;

    public static TasksDashboardFragment newInstance() {
        return new TasksDashboardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is still null on the first create; onCreateView passes the real list through
        // setDataList before registering the observer.
        dataSetObserver = new EmptyAdapterObserver(this, itemRequiringAttentionList);
        // One receiver is registered for both actions, and the single unregister in onDestroy
        // removes both registrations.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter(BroadcastHelper.TRANSACTION_CHANGED));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter(BroadcastHelper.TASK_CHANGED));
        addResumeOnBackStackChange(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TabsFragment.removeMainBarViewSwitcher();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(R.layout.tasks_dashboard, container, false);

        TabsFragment.mainBarTitleTextView.setText(R.string.tasks_dashboard);

        // Every sort option shares one header, so checking one option unchecks the others and the
        // popup has one section.
        ArrayList<GroupedListItemEntity> sortEntities = new ArrayList<>();
        GroupedListItemEntity.SimpleListItemHeader header = new GroupedListItemEntity.SimpleListItemHeader("TasksDashboardSortBy", null, 0);
        sortEntities.add(new GroupedListItemEntity(header, ItemRequiringAttentionList.ORDER_BY_DUE_DATE_ASC, getString(R.string.duedate_asc)));
        sortEntities.add(new GroupedListItemEntity(header, ItemRequiringAttentionList.ORDER_BY_DUE_DATE_DESC, getString(R.string.duedate_desc)));
        sortEntities.add(new GroupedListItemEntity(header, ItemRequiringAttentionList.ORDER_BY_NAME_ASC, getString(R.string.name_asc)));
        sortEntities.add(new GroupedListItemEntity(header, ItemRequiringAttentionList.ORDER_BY_NAME_DESC, getString(R.string.name_desc)));
        sortEntities.add(new GroupedListItemEntity(header, ItemRequiringAttentionList.ORDER_BY_TRANSACTION_NAME_ASC, getString(R.string.transaction_room_asc)));
        sortEntities.add(new GroupedListItemEntity(header, ItemRequiringAttentionList.ORDER_BY_TRANSACTION_NAME_DESC, getString(R.string.transaction_room_desc)));

        final GroupedListAdapter sortAdapter = new GroupedListAdapter(sortEntities);

        RadioButton tasksSorter = (RadioButton) mRoot.findViewById(R.id.tasks_dashboard_sort_buttons);
        tasksSorter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View popupView = inflater.inflate(R.layout.popup_layout, null, false);
                // The 1 is the section count used for the popup height, matching the single sort
                // header.
                final SortFilterPopup popUp = new SortFilterPopup(popupView, R.string.empty, null, null, Helper.getFiltersAdapterHeight(sortAdapter,1));
                popUp.showAsDropDown(v);
                final StickyListHeadersListView listView = (StickyListHeadersListView) popupView.findViewById(R.id.elements_list);
                listView.setAdapter(sortAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Saving the key to the profile makes the choice persist; onCreateView and
                        // search read it back as the order.
                        GroupedListItemEntity entity = sortAdapter.getItem(i);
                        entity.getSimpleListItemHeader().setChecked(entity.getKey());
                        ProfileEntity.setFilterValue("TasksDashboardSortBy", entity.getKey());
                        // Restarting at row 1 makes the refresh callback clear the list before
                        // adding the newly sorted page.
                        itemsRequiringAttentionAdapter.getPaging().setFirstRow(1);
                        itemsRequiringAttentionAdapter.getPaging().setOrder(((String) sortAdapter.getItem(i).getKey()));
                        itemsRequiringAttentionAdapter.getPaging().getRefreshMethod().refresh();
                        popUp.dismiss();
                    }
                });
            }
        });

        // The filter groups are Status (3 options), Type (4), Due date (6) and Task (3), which
        // makes 16 rows under 4 headers.
        RadioButton filter = (RadioButton) mRoot.findViewById(R.id.tasks_dashboard_filter_buttons);
        final ArrayList<GroupedListItemEntity> filterEntities = new ArrayList<>();
        // Each header gets the next id. The four sections get ids 0 to 3, so sectionCount is the
        // last id plus one.
        int sectionId = 0;
        GroupedListItemEntity.SimpleListItemHeader simpleListItemHeader = new GroupedListItemEntity.SimpleListItemHeader("TasksDashboardStatusFilter", getString(R.string.status), sectionId);
        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, "All", getString(R.string.tasks_dashboard_filter_all_statuses)));
        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, "Declined", getString(R.string.tasks_dashboard_filter_declined)));
        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, "Submitted", getString(R.string.tasks_dashboard_filter_needs_review)));
        sectionId++;
        simpleListItemHeader = new GroupedListItemEntity.SimpleListItemHeader("TasksDashboardTypeFilter", getString(R.string.type), sectionId);
        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, "All", getString(R.string.tasks_dashboard_filter_all_types)));
        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, "Tasks", getString(R.string.tasks_dashboard_filter_tasks)));
        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, "TaskLists", getString(R.string.tasks_dashboard_filter_task_lists)));
        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, "Rooms", getString(R.string.tasks_dashboard_filter_transaction_rooms)));
        sectionId++;
        simpleListItemHeader = new GroupedListItemEntity.SimpleListItemHeader("TasksDashboardDueDateFilter", getString(R.string.due_date), sectionId);
        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, "All", getString(R.string.tasks_dashboard_filter_all_due_dates)));
        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, "InTheNextWeek", getString(R.string.tasks_dashboard_filter_due_next_week)));
        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, "InTheNext2Weeks", getString(R.string.tasks_dashboard_filter_due_next_2_week)));
        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, "InTheNextMonth", getString(R.string.tasks_dashboard_filter_due_next_month)));
        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, "InThePast", getString(R.string.tasks_dashboard_filter_past_due)));
        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, "Never", getString(R.string.tasks_dashboard_filter_no_due_date)));
        sectionId++;
        simpleListItemHeader = new GroupedListItemEntity.SimpleListItemHeader("TasksDashboardTaskFilter", getString(R.string.task), sectionId);
        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, "All", getString(R.string.tasks_dashboard_filter_all_task)));
        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, "Required Tasks", getString(R.string.tasks_dashboard_filter_required_task)));
        filterEntities.add(new GroupedListItemEntity(simpleListItemHeader, "Optional Tasks", getString(R.string.tasks_dashboard_filter_optional_task)));


        final int sectionCount = sectionId + 1;

        filter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Helper.hideKeyboard(v);
                // A new adapter is built on each open, but the header objects in filterEntities
                // are shared, so checked options carry over between opens.
                final GroupedListAdapter filtersAdapter = new GroupedListAdapter(filterEntities);
                View popupView = inflater.inflate(R.layout.popup_layout, null, false);
                final SortFilterPopup popUp = new SortFilterPopup(popupView, R.string.filter, null, null, Helper.getFiltersAdapterHeight(filtersAdapter,sectionCount));

                final StickyListHeadersListView listView = (StickyListHeadersListView) popupView.findViewById(R.id.elements_list);
                listView.setAdapter(filtersAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        GroupedListItemEntity groupedListItemEntity = filtersAdapter.getItem(i);
                        // Only the in-memory header changes here; profile values are written on
                        // Apply, and Cancel just dismisses.
                        groupedListItemEntity.getSimpleListItemHeader().setChecked(groupedListItemEntity.getKey());
                        filtersAdapter.notifyDataSetChanged();
                    }
                });
                popUp.setRightButton(R.string.apply, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Rows of one section are contiguous and share a header, so a filter value
                        // is saved only when the header name changes: with 16 rows in 4 sections,
                        // there are 4 writes.
                        String filterName = "";
                        for (int i = 0; i < filtersAdapter.getCount(); i++) {
                            GroupedListItemEntity groupedListItemEntity = filtersAdapter.getItem(i);
                            if (!groupedListItemEntity.getSimpleListItemHeader().getName().equals(filterName)) {
                                filterName = groupedListItemEntity.getSimpleListItemHeader().getName();
                                ProfileEntity.setFilterValue(filterName, groupedListItemEntity.getSimpleListItemHeader().getChecked());
                            }
                        }
                        // The new filters take effect through the paging query, from the first
                        // row.
                        itemsRequiringAttentionAdapter.getPaging().setFirstRow(1);
                        itemsRequiringAttentionAdapter.getPaging().getRefreshMethod().refresh();
                        popUp.dismiss();
                    }

                });
                popUp.setLeftButton(R.string.cancel, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popUp.dismiss();
                    }
                });
                popUp.showAsDropDown(v);
            }
        });

        // Null on the first view, and marked stale after a change broadcast. Otherwise the kept
        // adapter and its rows are reused and no request is sent.
        if (itemsRequiringAttentionAdapter == null || adapterStale){
            adapterStale = false;
            // A fresh list means that rows loaded by the previous adapter are dropped after a
            // change broadcast.
            itemRequiringAttentionList = new ItemRequiringAttentionList();
            itemsRequiringAttentionAdapter = new ItemsRequiringAttentionAdapter(getActivity().getBaseContext(), getFragmentManager());
            itemsRequiringAttentionAdapter.getPaging().setRefreshCallback(new OnCallBackImpl<ItemRequiringAttentionList>() {
                @Override
                public void onCallBack(ItemRequiringAttentionList items) {
                    // the first page replaces the current items
                    if (itemsRequiringAttentionAdapter.getPaging().getFirstRow()==  1){
                        itemsRequiringAttentionAdapter.getItemRequiringAttentionList().clear();
                    }
                    itemRequiringAttentionList.addAll(items);
                    itemsRequiringAttentionAdapter.setItemRequiringAttentionList(itemRequiringAttentionList);
                    // isHasMore tells paging whether a further page can be requested.
                    itemsRequiringAttentionAdapter.getPaging().finishLoadPage(items.isHasMore());
                    itemsRequiringAttentionAdapter.notifyDataSetChanged();
                }
            });
            itemsRequiringAttentionAdapter.getPaging().setRefreshMethod(new Refresh() {
                @Override
                public void refresh() {
                    // The command reads the paging object as it is when refresh runs, so the first
                    // row, order and filter must be set before calling refresh.
                    new CommonCommandTask<ItemRequiringAttentionList>(new GetItemsRequiringAttentionCommand(itemsRequiringAttentionAdapter.getPaging()), new OnCallBackImpl<ArrayListEntity<ItemRequiringAttentionEntity>>() {
                        @Override
                        public void onCallBack(ArrayListEntity<ItemRequiringAttentionEntity> items) {
                            // Routing through getRefreshCallback keeps one merge path for the
                            // initial load, sort, filter and search.
                            itemsRequiringAttentionAdapter.getPaging().getRefreshCallback().onCallBack(items);
                        }
                    }).execute();
                }
            });
            itemsRequiringAttentionAdapter.getPaging().setFirstRow(1);
            // The saved sort order from the profile is restored, so the first load uses the user's
            // last choice.
            itemsRequiringAttentionAdapter.getPaging().setOrder(((String) ProfileEntity.getFilterValue("TasksDashboardSortBy")));
            itemsRequiringAttentionAdapter.getPaging().getRefreshMethod().refresh();
        }

        // Runs on every view creation, whether or not the adapter was rebuilt, so the observer
        // always tracks the current list.
        dataSetObserver.setDataList(itemRequiringAttentionList);
        // Paired with the unregister in onDestroyView, because the adapter outlives each view.
        itemsRequiringAttentionAdapter.registerDataSetObserver(dataSetObserver);
        itemsRequiringAttentionAdapter.setItemRequiringAttentionList(itemRequiringAttentionList);

        StickyListHeadersListView listView = (StickyListHeadersListView)mRoot.findViewById(R.id.list_view);
        listView.setAdapter(itemsRequiringAttentionAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                final ItemRequiringAttentionEntity itemRequiringAttentionEntity = itemsRequiringAttentionAdapter.getItem(position);
                // A row with a task id opens that task; a row with neither task list id nor room
                // id does nothing; any other row opens its room tab.
                if (!StringUtils.isEmpty(itemRequiringAttentionEntity.getTaskId())){
                    new CommonCommandTask<RoomList>(new GetRoomDetailCommand(itemRequiringAttentionEntity.getRoomId()), new OnCallBackImpl<RoomArrayList>() {
                        @Override
                        public void onCallBack(final RoomArrayList roomList) {
                            // The first room in the detail response is used.
                            RoomEntity roomEntity = roomList.get(0);
                            final TransactionRoomFragment transactionRoomFragment = TransactionRoomFragment.newInstance(roomEntity);
                            transactionRoomFragment.transactionDataStorage.setEnterFromDashboard(true);
                            // The task list of the new room fragment is loaded before the task is
                            // looked up, so the search below sees current tasks.
                            transactionRoomFragment.transactionDataStorage.getTasksList(true, new OnCallBackImpl() {
                                @Override
                                public void onCallBack() {
                                    // If no task id matches, an empty TaskEntity is passed on.
                                    TaskEntity taskEntity = new TaskEntity();
                                    for (TaskEntity taskEntityT : transactionRoomFragment.transactionDataStorage.getTasksList()) {
                                        if (taskEntityT.getTaskId().equals(itemRequiringAttentionEntity.getTaskId())) {
                                            taskEntity = taskEntityT;
                                            break;
                                        }
                                    }
                                    FragmentTransaction ft = BaseFragment.fragmentManager.beginTransaction();
                                    // Any TaskFragment already present is removed first, so only
                                    // one is shown under that tag.
                                    FragmentHelper.removeFragment(BaseFragment.fragmentManager, ft, TaskFragment.TAG);
                                    Fragment fragment = TaskFragment.newInstance(transactionRoomFragment.transactionDataStorage, taskEntity, new OnCallBackImpl() {
                                        @Override
                                        public void onCallBack(int param) {
                                        }
                                    });
                                    ft.add(R.id.tabs_content, fragment, TaskFragment.TAG);
                                    // The dashboard is detached rather than removed and the change
                                    // is added to the back stack, so going back reattaches it and
                                    // onCreateView reuses the kept adapter.
                                    ft.detach(TasksDashboardFragment.this);
                                    ft.addToBackStack(TasksDashboardFragment.TAG);
                                    ft.commit();
                                }
                            });
                        }
                    }).execute();
                } else if (StringUtils.isEmpty(itemRequiringAttentionEntity.getTaskListId())
                    && StringUtils.isEmpty(itemRequiringAttentionEntity.getRoomId())){
                } else {
                    new CommonCommandTask<RoomList>(new GetRoomDetailCommand(itemRequiringAttentionEntity.getRoomId()), new OnCallBackImpl<RoomArrayList>() {
                        @Override
                        public void onCallBack(RoomArrayList roomList) {
                            FragmentTransaction ft = BaseFragment.fragmentManager.beginTransaction();
                            ft.detach(TasksDashboardFragment.this);
                            ft.addToBackStack(TasksDashboardFragment.TAG);
                            ft.commit();
                            // The tab index is 0 when the row has no task list id, and 4
                            // otherwise.
                            TransactionsRoomsGridFragment.openRoomTab(roomList.get(0), StringUtils.isEmpty(itemRequiringAttentionEntity.getTaskListId())?0:4, true, TasksDashboardFragment.TAG, TransactionRoomFragment.TAG);
                        }
                    }).execute();
                }
            }
        });

        // The box starts with the current paging filter, so the search text is restored when the
        // view is recreated.
        search = Search.newInstance(mRoot, itemsRequiringAttentionAdapter.getPaging().getFilter(), new OnCallBackImpl() {
            @Override
            public void onCallBack(Object filter) {
                // A new search restarts at row 1 with the saved sort order, replacing the shown
                // rows.
                itemsRequiringAttentionAdapter.getPaging().setFilter((String) filter);
                itemsRequiringAttentionAdapter.getPaging().setFirstRow(1);
                itemsRequiringAttentionAdapter.getPaging().setOrder(((String) ProfileEntity.getFilterValue("TasksDashboardSortBy")));
                itemsRequiringAttentionAdapter.getPaging().getRefreshMethod().refresh();
            }
        });

        return mRoot;
    }

    @Override
    public void onDestroyView() {
        itemsRequiringAttentionAdapter.unregisterDataSetObserver(dataSetObserver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Receives the transaction-changed and task-changed broadcasts registered in onCreate.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marking the adapter stale forces a rebuild and full reload on the next onCreateView;
            // the list currently shown keeps the old adapter until then.
            adapterStale = true;
        }
    };
}
