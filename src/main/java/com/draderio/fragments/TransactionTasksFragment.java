/*
 * Shows the tasks of one room, read from a TransactionDataStorage that newInstance must set before
 * the view is built. Sort and filter popups store the chosen key through ProfileEntity and hand a
 * list back to TaskAdapter. Search, taps on tasks (which open TaskFragment), a quick-action menu
 * for task-list operations and a bulk panel are wired around the same adapter. Every change made
 * here ends in transactionDataStorage.getTasksList(true, refreshTasksCallback). That callback
 * pulls the fresh lists, pushes them into the adapter and the empty-state observer, and rebuilds
 * the action buttons. onResume reloads only when UserData flags this fragment's TAG, which
 * newInstance registers for TASK_CHANGED.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.draderio.EmptyAdapterObserver;
import com.draderio.R;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.adapter.TaskAdapter;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.UserData;
import com.draderio.core.api.AddTaskListToRoomCommand;
import com.draderio.core.api.GetTaskListTemplatesCommand;
import com.draderio.core.api.InsertTaskViewedActivityCommand;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.OnListItemClick;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.entity.TasksList;
import com.draderio.core.entity.Template;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.AddTaskDialog;
import com.draderio.dialog.AddTaskListDialog;
import com.draderio.dialog.TaskListDialog;
import com.draderio.dialog.UpdateTaskDialog;
import com.draderio.helper.BroadcastHelper;
import com.draderio.helper.FragmentHelper;
import com.draderio.helper.Helper;
import com.draderio.widget.FRadioButton;
import com.draderio.widget.Search;
import com.draderio.widget.SortFilterPopup;
import com.draderio.widget.TaskBulkPanelView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TransactionTasksFragment extends BaseFragment {
	/**
	 * Used as the refresher key in UserData and as the back-stack name when a task is opened.
	 */
	public static String TAG = TransactionTasksFragment.class.getSimpleName();

	/**
	 * Modes passed back by TaskFragment's callback; only REFRESH_TASKS_CLEAR_DOCUMENTS is tested
	 * here, and any other value just refreshes the list.
	 */
	public static int REFRESH_TASKS = 1;
	public static int REFRESH_TASKS_CLEAR_DOCUMENTS = 2;
    /**
     * Assigned only by newInstance; every load, dialog and command in this fragment goes through
     * it.
     */
    TransactionDataStorage transactionDataStorage;
    private TasksList tasksList;
    /**
     * Task lists of the room; their permission flags drive refreshButtons and the add-task choice.
     */
    private ArrayListEntity<TaskListEntity> taskListEntities;
    /**
     * Created only when null in onCreateView, so the same adapter and its finder text survive view
     * recreation.
     */
    public TaskAdapter taskAdapter;
    private EmptyAdapterObserver dataSetObserver;
    private ImageButton tasksButton;
    private ImageButton addTaskButton;
    private ImageButton bulkBtn;
    private TaskBulkPanelView taskBulkPanelView;
    private LinearLayout bottomBar;
    /**
     * The single refresh path that storage calls once a reload finishes; built in onCreateView, so
     * onResume depends on the view having been created first.
     */
    private OnCallBack refreshTasksCallback;
    Search search;
    private QuickAction.OnActionItemClickListener taskActionItemsClickListener;
    
    /**
     * Factory that stores the shared storage and registers TAG with the UserData refresher for
     * TASK_CHANGED, so a later onResume can see whether tasks changed meanwhile.
     */
    public static TransactionTasksFragment newInstance(TransactionDataStorage transactionDataStorage) {
    	TransactionTasksFragment fragment = new TransactionTasksFragment();
    	fragment.transactionDataStorage = transactionDataStorage;
		UserData.refresherPut(TAG, BroadcastHelper.TASK_CHANGED);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addResumeOnBackStackChange(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Clearing the flag before reloading keeps a second resume from reloading again; the
        // forced reload reports back through refreshTasksCallback.
        if (UserData.refresherIsNeedRefresh(TAG)) {
        	UserData.refresherClear(TAG);
        	tasksList = transactionDataStorage.getTasksList(true, refreshTasksCallback);
        }
    }

    @Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(R.layout.transaction_tasks, container, false);
        bulkBtn = (ImageButton) mRoot.findViewById(R.id.bulk_btn);
        taskBulkPanelView = (TaskBulkPanelView) mRoot.findViewById(R.id.bulk_panel);
        bottomBar = (LinearLayout) mRoot.findViewById(R.id.bottom_bar);

    	// All sort rows share one header keyed "TransactionTasksSortBy", which records the checked
    	// key; the adapter is built once per view, so the check mark persists between popup
    	// openings.
    	ArrayList<GroupedListItemEntity> sortEntities = new ArrayList<GroupedListItemEntity>();
        GroupedListItemEntity.SimpleListItemHeader sortHeader =  new GroupedListItemEntity.SimpleListItemHeader(
        		"TransactionTasksSortBy", null, 0L);
        sortEntities.add(new GroupedListItemEntity(sortHeader, TasksList.ORDER_BY_DUE_DATE_ASC, getString(R.string.tasks_sort_duedate_asc)));
        sortEntities.add(new GroupedListItemEntity(sortHeader, TasksList.ORDER_BY_DUE_DATE_DESC, getString(R.string.tasks_sort_duedate_desc)));
        sortEntities.add(new GroupedListItemEntity(sortHeader, TasksList.ORDER_BY_NAME_ASC, getString(R.string.tasks_sort_name_asc)));
        sortEntities.add(new GroupedListItemEntity(sortHeader, TasksList.ORDER_BY_NAME_DESC, getString(R.string.tasks_sort_name_desc)));
        sortEntities.add(new GroupedListItemEntity(sortHeader, TasksList.ORDER_BY_OWNER_ASC, getString(R.string.tasks_sort_owner_asc)));
        sortEntities.add(new GroupedListItemEntity(sortHeader, TasksList.ORDER_BY_OWNER_DESC, getString(R.string.tasks_sort_owner_desc)));
        
        final GroupedListAdapter sortAdapter = new GroupedListAdapter(sortEntities);
        RadioButton tasksSorter = (RadioButton)mRoot.findViewById(R.id.tr_tasks_sort_buttons);
        tasksSorter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				View popupView = inflater.inflate(R.layout.popup_layout, null, false);
				// Popup height is derived from the adapter's rows so the list fits without extra
				// space.
				final SortFilterPopup popUp = new SortFilterPopup(popupView, R.string.empty, null, null, Helper.getFiltersAdapterHeight(sortAdapter, 1));
				popUp.showAsDropDown(v);
		        StickyListHeadersListView listView = (StickyListHeadersListView) popupView.findViewById(R.id.elements_list);
		        listView.setAdapter(sortAdapter);
		        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						GroupedListItemEntity entity = sortAdapter.getItem(position);
						// Marks the row checked on the shared header and stores the key as a
						// profile filter value. The adapter then gets its own current list back,
						// so it processes it again under the new sort key.
						entity.getSimpleListItemHeader().setChecked(entity.getKey());
						ProfileEntity.setFilterValue("TransactionTasksSortBy", entity.getKey());
						taskAdapter.setTasksList(taskAdapter.getTasksList());
						taskAdapter.notifyDataSetChanged();
						popUp.dismiss();
					}});
			}
        });
        

        RadioButton filter = (RadioButton)mRoot.findViewById(R.id.tr_tasks_filter_buttons);
        final ArrayList<GroupedListItemEntity> filtersEntities = new ArrayList<GroupedListItemEntity>();
        GroupedListItemEntity.SimpleListItemHeader simpleListItemHeader = new GroupedListItemEntity.SimpleListItemHeader(
        		"TransactionTasksFilter", null, 0L);
        // Filter keys are plain strings stored under "TransactionTasksFilter"; the entity list is
        // final and shared, so the checked state survives even though the adapter is rebuilt on
        // each click.
        filtersEntities.add(new GroupedListItemEntity(simpleListItemHeader, "All", getString(R.string.tasks_filter_all)));
        filtersEntities.add(new GroupedListItemEntity(simpleListItemHeader, "MyOpen", getString(R.string.tasks_filter_my_open)));
        filtersEntities.add(new GroupedListItemEntity(simpleListItemHeader, "TasksIOwn", getString(R.string.tasks_filter_tasks_i_own)));
        filtersEntities.add(new GroupedListItemEntity(simpleListItemHeader, "PastDueDate", getString(R.string.tasks_filter_past_due_date)));
        filtersEntities.add(new GroupedListItemEntity(simpleListItemHeader, "NeedsMyReview", getString(R.string.tasks_filter_needs_my_review)));
        filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final GroupedListAdapter filtersAdapter = new GroupedListAdapter(filtersEntities);
				View popupView = inflater.inflate(R.layout.popup_layout, null, false);
				final SortFilterPopup popUp = new SortFilterPopup(popupView, R.string.empty, null, null, Helper.getFiltersAdapterHeight(filtersAdapter, 1));
				popUp.showAsDropDown(v);
		        StickyListHeadersListView listView = (StickyListHeadersListView) popupView.findViewById(R.id.elements_list);
		        listView.setAdapter(filtersAdapter);
		        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						GroupedListItemEntity entity = filtersAdapter.getItem(position);
						entity.getSimpleListItemHeader().setChecked(entity.getKey());
						ProfileEntity.setFilterValue("TransactionTasksFilter", entity.getKey());
						// Unlike sorting, the list is taken from transactionDataStorage rather
						// than from the adapter.
						taskAdapter.setTasksList(transactionDataStorage.getTasksList());
						taskAdapter.notifyDataSetChanged();
						popUp.dismiss();
					}});
			}
        });
        
        // Reads both lists from storage again, because the reload has replaced them. Then feeds
        // the adapter and the empty observer and recomputes which action buttons exist.
        refreshTasksCallback = new OnCallBackImpl(TransactionTasksFragment.this) {
        	@Override
        	public void onCallBack() {
        		tasksList = transactionDataStorage.getTasksList();
        		taskListEntities = transactionDataStorage.getTaskListEntities();
        		taskAdapter.setTasksList(tasksList);
        		dataSetObserver.setDataList(tasksList);
        		taskAdapter.notifyDataSetChanged();
        		refreshButtons();
        	}
        };
        
        // Returns what storage holds now; the passed callback replaces it when a load completes.
        tasksList = transactionDataStorage.getTasksList(refreshTasksCallback);
        taskListEntities = transactionDataStorage.getTaskListEntities();
        if (taskAdapter == null) {
        	taskAdapter = new TaskAdapter(getActivity().getBaseContext(), transactionDataStorage);
        }
        FRadioButton collapseExpandButton = (FRadioButton) mRoot.findViewById(R.id.collapse_expand_button);
        taskAdapter.setCollapseExpandButton(collapseExpandButton);
        taskAdapter.setTasksList(tasksList);
        taskAdapter.notifyDataSetChanged();
        
        OnListItemClick onListItemClick = new OnListItemClick(){

    		@Override
			public void onClick(Object item) {
				// A tap without a tab opens the task on the contact-info tab.
				onClick(item, R.id.contact_info);
			}

    		@Override
			public void onClick(Object item, Object onTab) {
				final TaskEntity taskEntity = (TaskEntity)item;
				// The viewed record is sent asynchronously, while the local "new" flag is cleared
				// at once so the list updates without waiting for the server.
				new CommonCommandTask<>(new InsertTaskViewedActivityCommand(taskEntity.getTaskId())).execute();
				taskEntity.setIsNew(false);
				taskAdapter.notifyDataSetChanged();
				
				FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Back-stack entry named TAG lets the back button return here.
                fragmentTransaction.addToBackStack(TAG);

                // Any existing TaskFragment is removed first so only one sits under that tag. The
                // new one is added over this fragment, which is hidden rather than replaced, so
                // its view and state stay alive.
                FragmentHelper.removeFragment(fragmentManager, fragmentTransaction, TaskFragment.TAG);
                Fragment fragment = TaskFragment.newInstance(transactionDataStorage, (TaskEntity)item, new OnCallBackImpl() {
					@Override
					public void onCallBack(int mode) {
						// Whatever TaskFragment changed, the list is reloaded from storage; the
						// clear-documents mode also drops the cached documents list.
						refreshTasksCallback.onCallBack();
						if (mode == REFRESH_TASKS_CLEAR_DOCUMENTS) {
							transactionDataStorage.resetDocumentsList();
						}
					}
				});
                
                fragmentTransaction.add(R.id.tabs_content, fragment, TaskFragment.TAG);
                fragmentTransaction.hide(TransactionTasksFragment.this);
                fragmentTransaction.commit();

			}
        	
        };
        
        taskActionItemsClickListener = new QuickAction.OnActionItemClickListener() {
	    	@Override
	        public void onItemClick(QuickAction source, int pos, int actionId) {
	            // Action ids equal the keys refreshButtons puts in its map: 1 adds a task list, 2
	            // removes, 3 submits for review, 4 reviews.
	            switch (actionId) {
	            case 1:
	            	new CommonCommandTask<ArrayListEntity<Template>>(new GetTaskListTemplatesCommand(transactionDataStorage.getRoomEntity().getId(), true)) {
						@Override
						protected void onPostExecute(ArrayListEntity<Template> templates) {
							super.onPostExecute(templates);
							// Drops templates already used by a task list in the room, so the
							// dialog offers only unused ones. For example, templates A, B and C
							// with one list built from B leave A and C. The break after remove
							// leaves the inner for-each before its iterator advances again, which
							// avoids a ConcurrentModificationException. It also removes at most
							// one template per task list.
							if (taskListEntities != null) {
								for (TaskListEntity taskListEntity : taskListEntities) {
									for (Template template : templates) {
										if (template.getTemplateId().equals(taskListEntity.getTaskListTemplateId())) {
											templates.remove(template);
											break;
										}
									}
								}
							}
							
							AddTaskListDialog addTaskListDialog = AddTaskListDialog.newInstance(templates, new OnCallBackImpl() {
								@Override
								public void onCallBack(final Object object) {
									new CommonCommandTask<RootEntity>(new AddTaskListToRoomCommand(transactionDataStorage
											.getRoomEntity().getId(), ((Template) object)
											.getTemplateId())) {
										@Override
										protected void onPostExecute(final RootEntity result) {
											// After the list is added, other screens are notified,
											// room details and tasks are reloaded, and the
											// documents cache is reset, since a new task list can
											// change all three.
											BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TRANSACTION_CHANGED);
											transactionDataStorage.getRoomDetails();
											transactionDataStorage.getTasksList(true, refreshTasksCallback);
							    			transactionDataStorage.resetDocumentsList();
											super.onPostExecute(result);
										}
									}.execute();
								}
							});
							addTaskListDialog.show(getFragmentManager(), "dialog");
						}
	            		
	            	}.execute();
	                break;
	            case 2:
		    		// Cases 2 to 4 open the same dialog with a different type constant and share
		    		// the same follow-up: broadcast, forced task reload and documents reset.
		    		TaskListDialog.newInstance(transactionDataStorage, taskListEntities, TaskListDialog.REMOVE_TYPE, new OnCallBackImpl() {
						@Override
						public void onCallBack(Object result) {
							BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TRANSACTION_CHANGED);
							transactionDataStorage.getTasksList(true, refreshTasksCallback);
			    			transactionDataStorage.resetDocumentsList();
						}
					}).show(getFragmentManager(), TaskListDialog.TAG);
		    		break;
	            case 3:
	            	TaskListDialog.newInstance(transactionDataStorage, taskListEntities, TaskListDialog.SUBMIT_TYPE, new OnCallBackImpl() {
						@Override
						public void onCallBack(Object result) {
							BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TRANSACTION_CHANGED);
							transactionDataStorage.getTasksList(true, refreshTasksCallback);
			    			transactionDataStorage.resetDocumentsList();
						}
					}).show(getFragmentManager(), TaskListDialog.TAG);
	            	break;
	            case 4:
	            	TaskListDialog.newInstance(transactionDataStorage, taskListEntities, TaskListDialog.REVIEW_TYPE, new OnCallBackImpl() {
						@Override
						public void onCallBack(Object result) {
							BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TRANSACTION_CHANGED);
							transactionDataStorage.getTasksList(true, refreshTasksCallback);
			    			transactionDataStorage.resetDocumentsList();
						}
					}).show(getFragmentManager(), TaskListDialog.TAG);
	            	break;
	            }
	        }
	    };
        
        tasksButton = (ImageButton)mRoot.findViewById(R.id.task_list);

        // Also receives the header view and the click handler, so taps from whichever list view is
        // shown reach onListItemClick.
        showViewTypeChanger(getActivity(), mRoot, inflater.inflate(R.layout.transaction_people_header, container, false), taskAdapter, onListItemClick);
        
        // Search text becomes the adapter's finder, and the cached tasksList is handed back so it
        // is narrowed from the full list.
        search = Search.newInstance(mRoot, taskAdapter.getFinder(), new OnCallBackImpl() {
			@Override
			public void onCallBack(Object value) {
				taskAdapter.setFinder((String) value);
				taskAdapter.setTasksList(tasksList);
				taskAdapter.notifyDataSetChanged();
			}
		});

        addTaskButton = (ImageButton)mRoot.findViewById(R.id.add_task);
        addTaskButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OnCallBackImpl onCallBackT = new OnCallBackImpl() {
					@Override
					public void onCallBack() {
						BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TRANSACTION_CHANGED);
						transactionDataStorage.getTasksList(true, refreshTasksCallback);
					}
				};
				// With exactly one task list, the new task is pre-assigned to it and the insert
				// dialog opens directly. With zero or several lists, AddTaskDialog receives them
				// all instead.
				if (taskListEntities.size() == 1) {
					TaskEntity taskEntity = new TaskEntity();
					taskEntity.setTaskListId(taskListEntities.get(0).getTaskListId());
					UpdateTaskDialog updateTaskDialog = UpdateTaskDialog.newInstance(transactionDataStorage, taskEntity, UpdateTaskDialog.INSERT_MODE, onCallBackT);
					updateTaskDialog.show(getFragmentManager(), UpdateTaskDialog.TAG);
				} else {
					AddTaskDialog addTaskDialog = AddTaskDialog.newInstance(transactionDataStorage, taskListEntities, onCallBackT);
					addTaskDialog.show(getFragmentManager(), AddTaskDialog.TAG);
				}
			}
		});

        bulkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Bulk mode swaps the bottom bar for the bulk panel; the panel is handed the bar
				// it replaced.
				taskBulkPanelView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                
				// The adapter switches the current list view to bulk selection and keeps the
				// normal click handler.
				taskAdapter.setBulkMode(absListView, onListItemClick);

				taskBulkPanelView.setTransactionDataStorage(transactionDataStorage);
				taskBulkPanelView.setTaskAdapter(taskAdapter);
				// 3: room still open, 4: room closed
				taskBulkPanelView.setMode((transactionDataStorage.getRoomEntity().getClosedDate() == null) ? DocumentFragment.ROOM_MODE : DocumentFragment.CLOSE_ROOM_MODE);
				taskBulkPanelView.setBottomBar(bottomBar);
				taskBulkPanelView.setBulkPanelCallback(new OnCallBackImpl() {
					@Override
					public void onCallBack() {
						// After a bulk operation, documents are reset and tasks force-reloaded,
						// since bulk task changes may touch both.
						transactionDataStorage.resetDocumentsList();
						transactionDataStorage.getTasksList(true, refreshTasksCallback);
					}});
			}
        });

    	// Buttons are built from the lists loaded just above, before any async reload arrives.
    	refreshButtons();
    	dataSetObserver = new EmptyAdapterObserver(TransactionTasksFragment.this, tasksList);
    	dataSetObserver.setDataList(tasksList);
    	// The observer is registered and then triggered once by hand so the empty state matches
    	// the initial list without waiting for a data change.
    	taskAdapter.registerDataSetObserver(dataSetObserver);
    	dataSetObserver.onChanged();
        
        return mRoot;
    }
    
    @Override
    public void onDestroyView() {
    	// The adapter outlives the view, so the observer tied to this view must be detached or the
    	// next view would add a second one.
    	taskAdapter.unregisterDataSetObserver(dataSetObserver);
    	super.onDestroyView();
    }

    /**
     * Rebuilds the task-list quick-action menu and the add-task button from the permissions of all
     * task lists. A flag becomes true if any single list allows the action; for example, one list
     * that can be removed and another that can be submitted yield items 2 and 3. When
     * taskListEntities is null, nothing is changed.
     */
    public void refreshButtons() {
		if (taskListEntities != null) {
			boolean canRemove = false;
			boolean canSubmit = false;
			boolean canReview = false;
			boolean canModify = false;
			for (TaskListEntity taskListEntity : taskListEntities) {
				if (taskListEntity.isCanRemove()) {
					canRemove = true;
				}
				if (taskListEntity.isCanSubmitForReview()) {
					canSubmit = true;
				}
				// Including canReview keeps the flag set once any earlier list allowed approve or
				// reject.
				if (canReview || taskListEntity.isCanApprove() || taskListEntity.isCanReject()) {
					canReview = true;
				}
				if (taskListEntity.isCanModify()) {
					canModify = true;
				}
			}
	    	// LinkedHashMap keeps insertion order, so menu items always appear as add, remove,
	    	// submit, review; the keys are the action ids handled by taskActionItemsClickListener.
	    	LinkedHashMap<Integer, ActionItem> actionItems = new LinkedHashMap<Integer, ActionItem>();
	        if (transactionDataStorage.getRoomEntity().isCanAddTaskList()) {
	        	actionItems.put(1, new ActionItem(1, getString(R.string.add_tasklist), getResources().getDrawable(R.drawable.ico_add_checklist_dark)));
	        }
	        if (canRemove) {
	        	actionItems.put(2, new ActionItem(2, getString(R.string.remove_tasklist), getResources().getDrawable(R.drawable.ico_remove_checklist_dark)));
	        }
	        if (canSubmit) {
	        	actionItems.put(3, new ActionItem(3, getString(R.string.submit_tasklist), getResources().getDrawable(R.drawable.ico_submit_checklist_dark)));
	        }
	        if (canReview) {
	        	actionItems.put(4, new ActionItem(4, getString(R.string.review_tasklist), getResources().getDrawable(R.drawable.ico_review_checklist_dark)));
	        }
	        // A new menu is built on every refresh and bound to the button below, so stale items
	        // from an earlier permission set are never shown.
	        final QuickAction tasksQuickAction = new QuickAction(getActivity(), 1);
	        tasksQuickAction.setOnActionItemClickListener(taskActionItemsClickListener);
	        for (ActionItem actionItem : actionItems.values()) {
		            tasksQuickAction.addActionItem(actionItem);
	        	}
	        // The menu button is hidden when no action is permitted, rather than opening an empty
	        // menu.
	        tasksButton.setVisibility((actionItems.size() > 0)? View.VISIBLE : View.GONE);
	        tasksButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tasksQuickAction.show(v);
				}});
	        // Adding a task requires at least one list that can be modified.
	        addTaskButton.setVisibility(canModify ? View.VISIBLE : View.GONE);
    	}
    }
}
