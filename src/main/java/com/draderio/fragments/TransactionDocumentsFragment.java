/*
 * Shows one list of documents for one of three kinds of source: the inbox (no source), a personal
 * folder (own or shared), or a transaction room (open or closed). newInstance fixes the source and
 * mode. onCreateView then builds the views and wires the sort popup, search, bulk panel and task
 * menu to a DocumentsAdapter. Room data comes from TransactionDataStorage through the reload
 * callbacks, which the storage calls when data arrives and which push the data into the adapter.
 * Inbox and folder data comes from UserData caches or from server commands in refreshFolders and
 * getMyDocPage. onResume and refreshButtons rely on fields that onCreateView sets, so the view
 * must be created before either runs.
 */
package com.draderio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draderio.EmptyAdapterObserver;
import com.draderio.R;
import com.draderio.adapter.DocumentsAdapter;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.cloud.Box;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.UserData;
import com.draderio.core.api.AddTaskListToRoomCommand;
import com.draderio.core.api.GetDocumentsInFolderCommand;
import com.draderio.core.api.GetFoldersCommand;
import com.draderio.core.api.GetMyDocsCommand;
import com.draderio.core.api.GetTaskListTemplatesCommand;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.DocTaskEntity;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.DocumentSource;
import com.draderio.core.entity.FolderArrayList;
import com.draderio.core.entity.FolderEntity;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.OnListItemClick;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.TaskDocumentEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.entity.TasksList;
import com.draderio.core.entity.Template;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.AddFolderDialog;
import com.draderio.dialog.AddRenameDeleteRoomFolderDialog;
import com.draderio.dialog.AddTaskListDialog;
import com.draderio.dialog.AssignDocumentDialog;
import com.draderio.dialog.InboxInfoDialog;
import com.draderio.dialog.TaskListDialog;
import com.draderio.helper.FragmentHelper;
import com.draderio.helper.Helper;
import com.draderio.widget.BulkPanelView;
import com.draderio.widget.CloudIntegrationController;
import com.draderio.widget.FRadioButton;
import com.draderio.widget.NoItemsMessage;
import com.draderio.widget.Search;
import com.draderio.widget.SortFilterPopup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.commons.lang.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * mRoot, absListView and showViewTypeChanger are inherited, since this class does not declare
 * them.
 */
public class TransactionDocumentsFragment extends BaseFragment {

    /**
     * Serves as the back-stack name when a document is opened and as the key for UserData's
     * refresher flag, which decides whether the cached inbox can be reused.
     */
    public static String TAG = TransactionDocumentsFragment.class.getSimpleName();
    public static String TAG_INBOX = "INBOX";
    /**
     * The list the adapter currently shows. It is public and is handed to the bulk panel.
     * checkIsFinder swaps in a new instance, and getMyDocPage uses that swap to spot stale search
     * pages, so replacing or mutating it has effects beyond this field.
     */
    public DocumentArrayList documentEntities;
    public static CloudIntegrationController cloudIntegrationController;
    /**
     * The controller built for this instance's view. Box authentication results and Dropbox resume
     * go to this one even while the static field points at another instance's controller.
     */
    private CloudIntegrationController ownCloudIntegrationController;
    private TransactionDataStorage transactionDataStorage;
    private RoomEntity roomEntity;
    /**
     * Set only in newInstance. It picks the sort options, the empty-state message, the data
     * loader, the sort preference key and whether the add-folder button shows.
     */
    private int mode;

    private DocumentSource documentSource;

    private LinearLayout bottomBar;
    private BulkPanelView bulkPanelView;
    private FolderEntity folderEntity;

    /**
     * The storage keeps these callbacks and calls them when it has fresh data. Each one writes the
     * data into the fragment's fields and the adapter.
     */
    private OnCallBack reloadDocumentsCallback;
    private OnCallBack reloadRoomFoldersCallback;
    private OnCallBack reloadTasksCallback;

    protected DocumentsAdapter documentsAdapter;

    private ImageButton bulkBtn;
    private ImageButton addZipDocBtn;
    /**
     * Built in onCreateView and attached to every QuickAction that refreshButtons creates. Its
     * action ids must match the ids refreshButtons puts into the menu.
     */
    private QuickAction.OnActionItemClickListener taskActionItemsClickListener;
    /**
     * In room modes this holds the room's folder list from storage. In folder modes it holds the
     * user's folder list from GetFoldersCommand, and opening a document uses it to find the folder
     * that contains that document.
     */
    private FolderArrayList roomFolders;
    private TasksList tasksList;
    /**
     * Registered on the adapter in onCreateView and removed in onDestroyView, so each view
     * creation adds exactly one observer and each view destruction removes it.
     */
    private EmptyAdapterObserver dataSetObserver;
    private ArrayListEntity<TaskListEntity> taskListEntities;
    private ImageButton addRoomFolder;
    private ImageButton tasksButton;

    Search search;

    /**
     * The fields are assigned directly, so callers must use this method rather than the
     * constructor. Mode comes from the source type. A null source gives inbox mode. A RoomEntity
     * gives open-room mode when its closed date is null and closed-room mode otherwise. A
     * FolderEntity gives shared- or own-folder mode from isShared. Any other DocumentSource leaves
     * both entity fields null and mode at 0. documentsAdapter may be null; onCreateView then
     * creates one.
     */
    public static TransactionDocumentsFragment newInstance(DocumentSource documentSource,
                                                           TransactionDataStorage transactionDataStorage,
                                                           DocumentsAdapter documentsAdapter) {
        TransactionDocumentsFragment fragment = new TransactionDocumentsFragment();
        fragment.documentSource = documentSource;
        // Modes: 0 inbox, 1 own folder, 2 shared folder, 3 open room, 4 closed room
        if (documentSource == null) {
            fragment.mode = DocumentFragment.INBOX_MODE;
        } else if (documentSource instanceof RoomEntity) {
            fragment.roomEntity = (RoomEntity) documentSource;
            fragment.mode = fragment.roomEntity.getClosedDate() == null ? DocumentFragment.ROOM_MODE : DocumentFragment.CLOSE_ROOM_MODE;
        } else if (documentSource instanceof FolderEntity) {
            fragment.folderEntity = (FolderEntity) documentSource;
            fragment.mode = (fragment.folderEntity.isShared()) ? DocumentFragment.SHARE_FOLDER_MODE : DocumentFragment.FOLDER_MODE;
        }
        fragment.transactionDataStorage = transactionDataStorage;
        fragment.documentsAdapter = documentsAdapter;

        return fragment;
    }

    public static TransactionDocumentsFragment newInstance(DocumentSource documentSource,
                                                           TransactionDataStorage transactionDataStorage) {
        // Passes no adapter, so onCreateView builds a fresh one for this mode.
        return newInstance(documentSource, transactionDataStorage, null);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addResumeOnBackStackChange(this);
    }

    @Override
    public void onResume() {
        // Needs onCreateView to have run first, because it uses documentsAdapter and
        // ownCloudIntegrationController.
        super.onResume();
        if (roomEntity != null) {
            // Rooms rebuild the combined document and task rows from the adapter's own lists. A
            // full reload happens only when the storage has no document list at all.
            documentsAdapter.setDocTaskEntities(documentsAdapter.createDocTaskList());
            if (transactionDataStorage.getDocumentsList() == null) {
                reloadTasksAndDocuments();
            }
        } else if (folderEntity == null && UserData.getCachedInboxList() == null ||
                (folderEntity != null && UserData.getCachedFolderList(folderEntity.isShared()) == null)) {
            refreshFolders();
        }
        documentsAdapter.notifyDataSetChanged();
        // Another instance's onCreateView may have taken over the static controller, so resuming
        // hands it back to this visible fragment.
        cloudIntegrationController = ownCloudIntegrationController;
        ownCloudIntegrationController.onResumeDropBox();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The main bar title is set only outside rooms. Folders get their own name and a back
        // button when the user has sponsor folders; otherwise the bar shows the "my docs" title
        // and no back button.
        if (roomEntity == null) {
            if (folderEntity == null) {
                TabsFragment.mainBarTitleTextView.setText(R.string.inbox);
            } else if (UserData.getInstance().getUser().isHasSponsorFolders()) {
                TabsFragment.mainBarTitleTextView.setText(folderEntity.getName());
                FragmentHelper.showMainBarBackButton();
                TabsFragment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        onBackPressed();
                    }
                });
            } else {
                TabsFragment.mainBarTitleTextView.setText(getString(R.string.my_docs));
                FragmentHelper.hideMainBarBackButton();
            }
        }

        mRoot = inflater.inflate(R.layout.transaction_documents_main, container, false);

        ImageView infoImage = (ImageView)mRoot.findViewById(R.id.inbox_info);

        bulkBtn = (ImageButton) mRoot.findViewById(R.id.bulk_btn);
        addZipDocBtn = (ImageButton) mRoot.findViewById(R.id.add_zip_doc_btn);
        bulkPanelView = (BulkPanelView) mRoot.findViewById(R.id.bulk_panel);
        bottomBar = (LinearLayout) mRoot.findViewById(R.id.bottom_bar);

        addRoomFolder = (ImageButton) mRoot.findViewById(R.id.add_folder_btn);
        tasksButton = (ImageButton) mRoot.findViewById(R.id.task_list);

        // All entries share one header built with this mode's preference key. The header remembers
        // the checked order. Every mode gets the four name and date orders; the inbox adds sender
        // orders, rooms add owner orders, and folders get no extras.
        final ArrayList<GroupedListItemEntity> sortEntities = new ArrayList<>();
        RadioButton docSorter = (RadioButton) mRoot.findViewById(R.id.tr_doc_sort_buttons);
        GroupedListItemEntity.SimpleListItemHeader header = new
                GroupedListItemEntity.SimpleListItemHeader(getFilterByMode(), null, 0L);
        sortEntities.add(new GroupedListItemEntity(header, DocumentArrayList.ORDER_BY_NAME_ASC, getString(R.string.tr_doc_sort_name_asc)));
        sortEntities.add(new GroupedListItemEntity(header, DocumentArrayList.ORDER_BY_NAME_DESC, getString(R.string.tr_doc_sort_name_desc)));
        sortEntities.add(new GroupedListItemEntity(header, DocumentArrayList.ORDER_BY_DATE_ASC, getString(R.string.tr_doc_sort_date_asc)));
        sortEntities.add(new GroupedListItemEntity(header, DocumentArrayList.ORDER_BY_DATE_DESC, getString(R.string.tr_doc_sort_date_desc)));
        if (mode == DocumentFragment.INBOX_MODE) {
            sortEntities.add(new GroupedListItemEntity(header, DocumentArrayList.ORDER_BY_SENDER_ASC, getString(R.string.doc_sort_sender_asc)));
            sortEntities.add(new GroupedListItemEntity(header, DocumentArrayList.ORDER_BY_SENDER_DESC, getString(R.string.doc_sort_sender_desc)));
        } else
        if (DocumentFragment.isRoomMode(mode)) {
            sortEntities.add(new GroupedListItemEntity(header, DocumentArrayList.ORDER_BY_OWNER_ASC, getString(R.string.tr_doc_sort_owner_asc)));
            sortEntities.add(new GroupedListItemEntity(header, DocumentArrayList.ORDER_BY_OWNER_DESC, getString(R.string.tr_doc_sort_owner_desc)));
        }

        final GroupedListAdapter sortAdapter = new GroupedListAdapter(sortEntities);
        docSorter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A new popup is inflated on each click. Its height comes from the sort adapter
                // with one header row.
                View popupView = inflater.inflate(R.layout.popup_layout, null, false);
                final SortFilterPopup popUp = new SortFilterPopup(popupView, R.string.empty,
                        null, null, Helper.getFiltersAdapterHeight(sortAdapter, 1));
                popUp.showAsDropDown(v);

                StickyListHeadersListView listView = (StickyListHeadersListView) popupView.findViewById(R.id.elements_list);
                listView.setAdapter(sortAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        GroupedListItemEntity entity = sortAdapter.getItem(position);
                        // The choice is marked on the shared header and saved under the mode's
                        // key. The unchanged list is then set on the adapter again, so the adapter
                        // rebuilds its rows after the new key is stored.
                        entity.getSimpleListItemHeader().setChecked(entity.getKey());
                        ProfileEntity.setFilterValue(getFilterByMode(), entity.getKey());
                        documentsAdapter.setDocumentEntityList(documentEntities);
                        documentsAdapter.notifyDataSetChanged();
                        popUp.dismiss();
                    }
                });
            }
        });

        FRadioButton collapseExpandButton = (FRadioButton)mRoot.findViewById(R.id.collapse_expand_button);

        reloadDocumentsCallback = new OnCallBackImpl<DocumentArrayList>() {
            @Override
            public void onCallBack(DocumentArrayList transactionDocumentsList) {
                // Replaces the whole list with the one the storage delivers, so anything held in
                // the old instance (for example by the bulk panel) no longer matches what is
                // shown.
                documentEntities = transactionDocumentsList;
                documentsAdapter.setDocumentEntityList(documentEntities);
                documentsAdapter.notifyDataSetChanged();
            }
        };

        // Each empty state gets its own message: rooms use message 2 and hide the inbox info icon,
        // the inbox uses 1 and shows the info icon, and folders use 4.
        if (DocumentFragment.isRoomMode(mode)) {
            NoItemsMessage emptyGrid = (NoItemsMessage) mRoot.findViewById(R.id.empty_grid);
            emptyGrid.updateMessage(2);
            TextView errorMessage = (TextView) mRoot.findViewById(R.id.empty_grid_text);
            errorMessage.setText(R.string.no_transaction_rooms_message);
            infoImage.setVisibility(View.GONE);
        } else {
            if (folderEntity == null) {
                infoImage.setVisibility(View.VISIBLE);
                infoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogFragment newFragment = new InboxInfoDialog();
                        newFragment.show(getFragmentManager(), "dialog");
                    }
                });
            } else {
                infoImage.setVisibility(View.GONE);
            }
            NoItemsMessage emptyGrid = (NoItemsMessage) mRoot.findViewById(R.id.empty_grid);
            emptyGrid.updateMessage(folderEntity == null ? 1 : 4);
            TextView errorMessage = (TextView) mRoot.findViewById(R.id.empty_grid_text);
            errorMessage.setText(folderEntity == null ? R.string.no_documents_inbox_message : R.string.no_folders_message);
        }

        if (documentsAdapter == null) {
            // Only room modes give the adapter the storage; the inbox and folders pass null.
            documentsAdapter = new DocumentsAdapter(getActivity(),
                    (DocumentFragment.isRoomMode(mode)) ? transactionDataStorage : null,
                    getFragmentManager(), mode);
        }

        // Every new view replaces the static controller. Each instance keeps its own controller
        // and makes it the static one again when it resumes.
        ownCloudIntegrationController = new CloudIntegrationController(this, transactionDataStorage,
                roomEntity, folderEntity, null, addZipDocBtn);
        cloudIntegrationController = ownCloudIntegrationController;

        // Task lists decide which task actions are offered, so refreshButtons must run after each
        // task reload.
        reloadTasksCallback = new OnCallBackImpl() {
            @Override
            public void onCallBack() {
                taskListEntities = transactionDataStorage.getTaskListEntities();
                tasksList = transactionDataStorage.getTasksList();
                documentsAdapter.setTaskDocumentEntityList(tasksList);
                documentsAdapter.notifyDataSetChanged();
                refreshButtons();
            }
        };

        if (DocumentFragment.isRoomMode(mode)) {
            // Registers the callback with the storage and then calls it once directly, so whatever
            // the storage already holds is shown without waiting for a load.
            tasksList = transactionDataStorage.getTasksList(reloadTasksCallback);
            reloadTasksCallback.onCallBack();
            // The body reads the field at call time and passes the callback itself back to the
            // storage. By then the field was assigned here, so the storage always gets a non-null
            // callback.
            reloadRoomFoldersCallback = new OnCallBackImpl() {
                @Override
                public void onCallBack() {
                    roomFolders = transactionDataStorage.getRoomFoldersList(false, reloadRoomFoldersCallback);
                    documentsAdapter.setRoomFolders(roomFolders);
                    documentsAdapter.notifyDataSetChanged();
                }
            };
            roomFolders = transactionDataStorage.getRoomFoldersList(false, reloadRoomFoldersCallback);
            reloadRoomFoldersCallback.onCallBack();
        } else if (mode == DocumentFragment.FOLDER_MODE || mode == DocumentFragment.SHARE_FOLDER_MODE) {
            refreshFolders();
        }

        if (DocumentFragment.isRoomMode(mode)) {
            // Only rooms use the collapse/expand button.
            documentEntities = transactionDataStorage.getDocumentsList(reloadDocumentsCallback);
            documentsAdapter.setCollapseExpandButton(collapseExpandButton);
        } else {
            if (mode == DocumentFragment.INBOX_MODE) {
                // The inbox starts from UserData's cached list. Folder modes reach the check below
                // with whatever list the field already holds, which is null on a first view.
                documentEntities = UserData.getCachedInboxList();
            }
            // The cache is shown as is only when it exists and the refresher has not flagged TAG.
            // Otherwise the fragment fetches again.
            if (documentEntities != null && !UserData.refresherIsNeedRefresh(TAG)) {
                documentsAdapter.setDocumentEntityList(documentEntities);
                documentsAdapter.notifyDataSetChanged();
            } else {
                // A non-null list is needed here because the refreshFolders callbacks call clear()
                // and addAll() on this field instead of replacing it.
                documentEntities = new DocumentArrayList();
                refreshFolders();
            }
        }

        dataSetObserver = new EmptyAdapterObserver(this, documentsAdapter);
        documentsAdapter.registerDataSetObserver(dataSetObserver);

        // Runs for every mode, including rooms, where the list is whatever the storage returned
        // above.
        documentsAdapter.setDocumentEntityList(documentEntities);
        documentsAdapter.notifyDataSetChanged();

        addRoomFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DocumentFragment.isRoomMode(mode)) {
                    // After the room folder dialog completes, the room folders are reloaded with
                    // the refresh flag set, and the result comes in through
                    // reloadRoomFoldersCallback.
                    AddRenameDeleteRoomFolderDialog.newInstance(roomEntity.getId(), 10, new OnCallBackImpl() {
                        @Override
                        public void onCallBack() {
                            roomFolders = transactionDataStorage
                                    .getRoomFoldersList(true, reloadRoomFoldersCallback);
                        }
                    }).show(getFragmentManager(), AddRenameDeleteRoomFolderDialog.TAG);
                } else if (1 == mode) {
                    AddFolderDialog addFolderDialog = AddFolderDialog.newInstance(new OnCallBackImpl() {
                        @Override
                        public void onCallBack(final Object folderEntity) {
                            refreshFolders();
                        }
                    });
                    addFolderDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    addFolderDialog.show(getFragmentManager(), "dialog");
                }
            }
        });

        // A click on a plain document, or on a task row that has a document attached, opens that
        // document. A task row without access is ignored. A task row with no document, when its
        // task allows it, opens the assign dialog instead.
        final OnListItemClick onListItemClick = new OnListItemClick() {
            @Override
            public void onClick(final Object item, final Object tab) {
                DocumentEntity docEntity = null;
                if (item instanceof DocumentEntity ||
                        (item instanceof TaskDocumentEntity &&
                                ((TaskDocumentEntity)item).getDocumentEntity() != null)) {
                    if (item instanceof TaskDocumentEntity) {
                        TaskDocumentEntity taskDocumentEntity = (TaskDocumentEntity)item;
                        if (!taskDocumentEntity.isHasAccess()) {
                            return;
                        }
                        docEntity = taskDocumentEntity.getDocumentEntity();
                    } else {
                        docEntity = (DocumentEntity) item;
                    }
                    final DocumentEntity documentEntity = docEntity;
                    // One transaction removes any open DocumentFragment, hides the room and list
                    // fragments and adds the new one under TAG. Pressing back therefore brings
                    // this list back.
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    FragmentHelper.removeFragment(fm, ft, DocumentFragment.TAG);
                    FragmentHelper.hideFragment(fm, ft, TransactionRoomFragment.TAG);
                    FragmentHelper.hideFragment(fm, ft, TransactionDocumentsFragment.TAG);
                    DocumentSource source = documentSource;
                    // For folder sources, the source passed on is the folder in roomFolders that
                    // contains the document, not the folder this fragment was opened with.
                    if (documentSource instanceof FolderEntity) {
                        source = roomFolders.findFolderByDocument(documentEntity);
                    }
                    // The storage is passed only when there is a room; inbox and folder documents
                    // get null.
                    Fragment fragment = DocumentFragment.newInstance(roomEntity == null ? null : transactionDataStorage,
                            documentEntity,
                            mode,
                            source,
                            new OnCallBackImpl() {
                                @Override
                                public void onCallBack(final int action) {
                                    // The opened document reports back with action codes. Code 1
                                    // clears the refresher flag and reloads everything for this
                                    // mode. Code 2 sets the adapter's current list again. Code 4
                                    // sets the task rows again from tasksList. Code 5 reloads the
                                    // room folders with the refresh flag set.
                                    if (action == 1) {
                                        UserData.refresherClear(TAG);
                                        if (DocumentFragment.isRoomMode(mode)) {
                                            reloadTasksAndDocuments();
                                        } else {
                                            refreshFolders();
                                        }
                                    } else if (action == 2) {
                                        if (documentsAdapter != null) {
                                            documentsAdapter.setDocumentEntityList(documentsAdapter.getDocumentEntityList());
                                            documentsAdapter.notifyDataSetChanged();
                                        }
                                    } else if (action == 4) {
                                        if (documentsAdapter != null) {
                                            documentsAdapter.setTaskDocumentEntityList(tasksList);
                                            documentsAdapter.notifyDataSetChanged();
                                        }
                                    } else if (action == 5) {
                                        transactionDataStorage
                                                .getRoomFoldersList(true, reloadRoomFoldersCallback);
                                    }
                                }

                                @Override
                                public void onCallBack(final int objectType, final Object object) {
                                    // Object type 3 removes the given object from both the
                                    // adapter's list and the fragment's list. Rooms then reload
                                    // from the server; other modes only rebuild the combined rows.
                                    if (objectType == 3) {
                                        documentsAdapter.getDocumentEntityList().remove(object);
                                        documentEntities.remove(object);
                                        if (DocumentFragment.isRoomMode(mode)) {
                                            reloadTasksAndDocuments();
                                        } else {
                                            documentsAdapter.setDocTaskEntities(documentsAdapter.createDocTaskList());
                                        }
                                        documentsAdapter.notifyDataSetChanged();
                                    }
                                }

                            }, (Integer) tab);
                    ft.add(R.id.tabs_content, fragment, DocumentFragment.TAG);
                    ft.addToBackStack(TAG);
                    ft.commit();
                    // The document is marked as not new once it is opened, and the adapter is
                    // notified so the row is redrawn without that mark.
                    documentEntity.setNew(false);
                    documentsAdapter.notifyDataSetChanged();
                } else if (item instanceof TaskDocumentEntity) {
                    final TaskDocumentEntity taskDocumentEntity = (TaskDocumentEntity)item;
                    if (StringUtils.isEmpty(taskDocumentEntity.getDocumentId())
                            && taskDocumentEntity.getTaskEntity().isCanAssignDocument()) {
                        // Assign document
                        List<DocTaskEntity> docs = new ArrayList<>();
                        // Relies on the adapter placing all task rows first and documents after
                        // them. With 3 task rows and a count of 10, positions 3 to 9 are checked,
                        // which is 7 documents, and the cast to DocumentEntity holds only because
                        // of that order.
                        for (int i = documentsAdapter.getTaskDocumentEntityList().size(); i < documentsAdapter.getCount(); i++) {
                            DocumentEntity documentEntity = (DocumentEntity) documentsAdapter.getItem(i);
                            if (documentEntity.isCanAssignToTaskList()) {
                                docs.add(documentEntity);
                            }
                        }
                        AssignDocumentDialog.newInstance(taskDocumentEntity, docs, transactionDataStorage
                                , null, new OnCallBackImpl() {
                            @Override
                            public void onCallBack(final Object object) {
                                // After assigning, task lists are reread only if the user may view
                                // them. Both reads pass false, so the storage may answer from what
                                // it holds, and newer data arrives through the reload callbacks.
                                if (roomEntity.isCanViewTaskLists()) {
                                    tasksList = transactionDataStorage
                                            .getTasksList(false, reloadTasksCallback);
                                    documentsAdapter.setTaskDocumentEntityList(tasksList);
                                }
                                documentEntities = transactionDataStorage
                                        .getDocumentsList(false, reloadDocumentsCallback);
                                documentsAdapter.setDocumentEntityList(documentEntities);
                                documentsAdapter.notifyDataSetChanged();
                            }
                        }).show(getFragmentManager(), "");
                    }
                }
            }

            @Override
            public void onClick(Object item) {
                // A click without a tab opens the document on the activity tab.
                onClick(item, DocumentMainFragment.ACTIVITY_TAB);
            }
        };
        documentsAdapter.setIcoClickListener(onListItemClick);

        showViewTypeChanger(getActivity(), mRoot, null, documentsAdapter, onListItemClick);

        taskActionItemsClickListener = new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(final QuickAction source, final int pos, final int actionId) {
                // The ids match the menu built in refreshButtons: 1 adds a task list, 2 removes
                // one, 3 submits one and 4 reviews one.
                switch (actionId) {
                    case 1: {
                        new CommonCommandTask<ArrayListEntity<Template>>(
                                new GetTaskListTemplatesCommand(roomEntity.getId(), true)) {
                            @Override
                            protected void onPostExecute(final ArrayListEntity<Template> templates) {
                                super.onPostExecute(templates);
                                // Templates already used by one of the room's task lists are
                                // dropped. With templates A, B and C and a room list built from B,
                                // the dialog offers A and C. The break right after remove() ends
                                // that inner loop, so the list is never changed while its iterator
                                // keeps going, and each task list drops at most one template.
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
                                AddTaskListDialog.newInstance(templates, new OnCallBackImpl() {
                                    @Override
                                    public void onCallBack(final Object object) {
                                        new CommonCommandTask<RootEntity>(new AddTaskListToRoomCommand(roomEntity.getId(), ((Template) object).getTemplateId())) {
                                            @Override
                                            protected void onPostExecute(final RootEntity rootEntity) {
                                                // After the task list is added on the server, room
                                                // details, tasks and documents are all reloaded with
                                                // the refresh flag set, because adding a list can
                                                // change all three.
                                                transactionDataStorage.getRoomDetails();
                                                transactionDataStorage.getTasksList(true, reloadTasksCallback);
                                                transactionDataStorage.getDocumentsList(true, reloadDocumentsCallback);
                                                super.onPostExecute(rootEntity);
                                            }
                                        }.execute();
                                    }
                                }).show(getFragmentManager(), "dialog");
                            }
                        }.execute();
                        break;
                    }
                    case 2: {
                        TaskListDialog.newInstance(transactionDataStorage, taskListEntities,
                                TaskListDialog.REMOVE_TYPE, new OnCallBackImpl() {
                            @Override
                            public void onCallBack(final Object object) {
                                // Removing a task list can change which documents are tied to
                                // tasks, so both are reloaded with the refresh flag set.
                                transactionDataStorage.getTasksList(true, reloadTasksCallback);
                                transactionDataStorage.getDocumentsList(true, reloadDocumentsCallback);
                            }
                        }).show(getFragmentManager(), TaskListDialog.TAG);
                        break;
                    }
                    case 3: {
                        TaskListDialog.newInstance(transactionDataStorage, taskListEntities,
                                TaskListDialog.SUBMIT_TYPE, new OnCallBackImpl() {
                            @Override
                            public void onCallBack(final Object object) {
                                // Submit and review only reread the task data through the callback
                                // and force no new load.
                                reloadTasksCallback.onCallBack();
                            }
                        }).show(getFragmentManager(), TaskListDialog.TAG);
                        break;
                    }
                    case 4: {
                        TaskListDialog.newInstance(transactionDataStorage, taskListEntities,
                                TaskListDialog.REVIEW_TYPE, new OnCallBackImpl() {
                            @Override
                            public void onCallBack(final Object object) {
                                reloadTasksCallback.onCallBack();
                            }
                        }).show(getFragmentManager(), TaskListDialog.TAG);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        };
        // The search text is stored in the adapter before anything else. In folder modes with
        // text, checkIsFinder runs a server search. When it does not search, folder modes refetch
        // their folders and other modes set the list on the adapter again.
        search = Search.newInstance(mRoot, documentsAdapter.getFinder(), new OnCallBackImpl<String>() {
            @Override
            public void onCallBack(String finder) {
                documentsAdapter.setFinder(finder);
                if (!checkIsFinder()) {
                    if (mode == DocumentFragment.FOLDER_MODE || mode == DocumentFragment.SHARE_FOLDER_MODE) {
                        refreshFolders();
                    } else {
                        documentsAdapter.setDocumentEntityList(documentEntities);
                        documentsAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        bulkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bulk mode swaps the bottom bar for the bulk panel. The panel gets everything it
                // needs to act on the current list. Deleting is allowed only in rooms whose
                // permission grants it and is always false outside rooms. When the panel is done
                // it reloads the room, or refetches folders.
                bulkPanelView.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.GONE);
                documentsAdapter.setBulkMode(absListView, onListItemClick);
                bulkPanelView.setDocumentsAdapter(documentsAdapter);
                bulkPanelView.setDocumentEntities(documentEntities);
                bulkPanelView.setMode(mode, roomEntity != null ? roomEntity.isCanDeleteDocuments() : false);
                bulkPanelView.setDocumentSource(documentSource);
                bulkPanelView.setBottomBar(bottomBar);
                bulkPanelView.setTransactionDocumentsFragment(TransactionDocumentsFragment.this);
                bulkPanelView.setBulkPanelCallback(new OnCallBackImpl() {
                    @Override
                    public void onCallBack() {
                        if (roomEntity != null) {
                            reloadTasksAndDocuments();
                        } else {
                            refreshFolders();
                        }
                    }
                });
            }
        });

        ProfileEntity.setPopupView(inflater.inflate(R.layout.popup_layout, null, false));
        // Each new view starts outside bulk mode, even when it reuses an adapter that a previous
        // view left in bulk mode.
        documentsAdapter.removeBulkMode();
        refreshButtons();
        return mRoot;
    }

    /**
     * An active folder search takes the place of this load entirely. For the inbox, the documents
     * of the user's inbox folder are fetched and cached. They are copied into the existing list in
     * place, so holders of that instance see the new contents. For folders, the own or shared
     * folder list is fetched and cached, and the document list is emptied so only folders show.
     */
    public void refreshFolders() {
        if (!checkIsFinder()) {
            if (folderEntity == null) {
                new CommonCommandTask<DocumentArrayList>(new GetDocumentsInFolderCommand(
                        UserData.getInstance().getUser().getInboxFolderId()), new OnCallBackImpl<DocumentArrayList>() {
                    @Override
                    public void onCallBack(DocumentArrayList documentList) {
                        UserData.setCachedInboxList(documentList);
                        // documentEntities must not be null when this callback runs.
                        documentEntities.clear();
                        documentEntities.addAll(documentList);
                        documentsAdapter.setDocumentEntityList(documentEntities);
                        documentsAdapter.notifyDataSetChanged();
                    }
                }).execute();
            } else {
                new CommonCommandTask<FolderArrayList>(new GetFoldersCommand(folderEntity.isShared()),
                        new OnCallBackImpl<FolderArrayList>() {
                            @Override
                            public void onCallBack(final FolderArrayList folderArrayList) {
                                UserData.setCachedFolderList(folderEntity.isShared(), folderArrayList);
                                roomFolders = folderArrayList;
                                documentEntities.clear();
                                documentsAdapter.setDocumentEntityList(documentEntities);
                                documentsAdapter.setRoomFolders(roomFolders);
                                documentsAdapter.notifyDataSetChanged();
                            }
                        }).execute();
            }
        }
    }

    /**
     * The two folder modes share one key and the two room modes share another, so the chosen order
     * carries across them. Any other mode gets an empty key.
     */
    private String getFilterByMode() {
        String filterBy;
        switch (mode) {
            case DocumentFragment.INBOX_MODE: {
                filterBy = "InboxSortBy";
                break;
            }
            case DocumentFragment.FOLDER_MODE: {
                filterBy = "FolderSortBy";
                break;
            }
            case DocumentFragment.SHARE_FOLDER_MODE: {
                filterBy = "FolderSortBy";
                break;
            }
            case DocumentFragment.ROOM_MODE: {
                filterBy = "TransactionDocumentSortBy";
                break;
            }
            case DocumentFragment.CLOSE_ROOM_MODE: {
                filterBy = "TransactionDocumentSortBy";
                break;
            }
            default:
                filterBy = "";
                break;
        }
        return filterBy;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only Box sign-in results are handled, and they go to this instance's own controller.
        // Every other request code is ignored.
        if (requestCode == Box.AUTH_REQUEST) {
            ownCloudIntegrationController.onBoxAuthenticated(resultCode, data);
        }
    }

    /**
     * Works only in room modes, because roomEntity is dereferenced at once. Task lists are
     * requested only if the user may view them. All three requests set the refresh flag. The
     * return values are what the storage holds now, and fresh data arrives later through the
     * callbacks.
     */
    public void reloadTasksAndDocuments() {
        if (roomEntity.isCanViewTaskLists()) {
            tasksList = transactionDataStorage
                    .getTasksList(true, reloadTasksCallback);
        }
        roomFolders = transactionDataStorage
                .getRoomFoldersList(true, reloadRoomFoldersCallback);
        documentEntities = transactionDataStorage
                .getDocumentsList(true, reloadDocumentsCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        documentsAdapter.unregisterDataSetObserver(dataSetObserver);
    }

    public void refreshButtons() {
        // Before the view exists or while the fragment is detached, nothing is changed, because
        // getString and getResources need an attached fragment.
        if (addZipDocBtn != null && isAdded()) {
            ownCloudIntegrationController.setCloudIntegrationVisible(roomEntity, folderEntity, addZipDocBtn);
            // The bulk button is hidden only in rooms where the user cannot manage; the inbox and
            // folders always show it.
            bulkBtn.setVisibility(roomEntity != null && !roomEntity.isCanManage() ? View.GONE : View.VISIBLE);
            addRoomFolder.setVisibility(DocumentFragment.isRoomMode(mode) || mode == DocumentFragment.FOLDER_MODE ?
                    View.VISIBLE : View.GONE);
            // taskListEntities is set only by the room task callback, so the menu below is built
            // only in rooms, where roomEntity is non-null.
            if (taskListEntities != null) {
                boolean canRemove = false;
                boolean canSubmit = false;
                boolean canReview = false;
                boolean canModify = false;
                // Each flag is true if any task list allows the action. For example, if one list
                // may be submitted and another may be approved, both submit and review are
                // offered.
                for (TaskListEntity taskListEntity : taskListEntities) {
                    if (taskListEntity.isCanRemove()) {
                        canRemove = true;
                    }
                    if (taskListEntity.isCanSubmitForReview()) {
                        canSubmit = true;
                    }
                    if (taskListEntity.isCanApprove() || taskListEntity.isCanReject()) {
                        canReview = true;
                    }
                    if (taskListEntity.isCanModify()) {
                        canModify = true;
                    }
                }
                // A LinkedHashMap keeps insertion order, so the menu always lists add, remove,
                // submit and review in that order.
                LinkedHashMap<Integer, ActionItem> actionItems = new LinkedHashMap<>();
                if (roomEntity.isCanAddTaskList()) {
                    actionItems.put(1, new ActionItem(1, getString(R.string.add_tasklist),
                            getResources().getDrawable(R.drawable.ico_add_checklist_dark)));
                }
                if (canRemove) {
                    actionItems.put(2, new ActionItem(2, getString(R.string.remove_tasklist),
                            getResources().getDrawable(R.drawable.ico_remove_checklist_dark)));
                }
                if (canSubmit) {
                    actionItems.put(3, new ActionItem(3, getString(R.string.submit_tasklist),
                            getResources().getDrawable(R.drawable.ico_submit_checklist_dark)));
                }
                if (canReview) {
                    actionItems.put(4, new ActionItem(4, getString(R.string.review_tasklist),
                            getResources().getDrawable(R.drawable.ico_review_checklist_dark)));
                }
                // A new QuickAction is built on each call and the button's click listener is
                // replaced, so the menu always reflects the latest task lists.
                final QuickAction tasksQuickAction = new QuickAction(getActivity(), 1);
                tasksQuickAction.setOnActionItemClickListener(taskActionItemsClickListener);
                for (ActionItem actionItem : actionItems.values()) {
                    tasksQuickAction.addActionItem(actionItem);
                }
                // When no action is allowed, the tasks button is hidden completely.
                tasksButton.setVisibility(actionItems.size() > 0 ? View.VISIBLE : View.GONE);
                tasksButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        tasksQuickAction.show(v);
                    }
                });
            }
        }
    }

    /**
     * Returns true when a server search took over. That happens only in folder modes with a
     * non-empty search text. The list is then replaced with a new empty one before paging starts
     * from row 1, and callers skip their normal load.
     */
    private boolean checkIsFinder() {
        boolean isFinder = true;
        if (DocumentFragment.isFolderMode(mode) && !StringUtils.isEmpty(documentsAdapter.getFinder())) {
            documentEntities = new DocumentArrayList();
            getMyDocPage(1);
        } else {
            isFinder = false;
        }
        return isFinder;
    }

    /**
     * The list is captured so that a response from an older search, whose list checkIsFinder has
     * since replaced, is dropped. Pages are appended until the server reports no more: with a
     * maximum of 50 rows per query, requests start at rows 1, 51, 101 and so on. Only the last
     * page clears the folder rows and shows the results.
     */
    private void getMyDocPage(final int firstRaw) {
        final DocumentArrayList targetEntities = documentEntities;
        new CommonCommandTask<DocumentArrayList>(
                new GetMyDocsCommand(documentsAdapter.getFinder(), firstRaw, mode == DocumentFragment.SHARE_FOLDER_MODE),
                new OnCallBackImpl<DocumentArrayList>() {
                    @Override
                    public void onCallBack(final DocumentArrayList documentList) {
                        if (targetEntities != documentEntities) {
                            return;
                        }
                        documentEntities.addAll(documentList);
                        if (documentList.isHasMore()) {
                            getMyDocPage(firstRaw + ConfigInfo.getMaxQueryRowCount());
                        } else {
                            documentsAdapter.setRoomFolders(new FolderArrayList());
                            documentsAdapter.setDocumentEntityList(documentEntities);
                            documentsAdapter.notifyDataSetChanged();
                        }
                    }
                }).execute();
    }

    public TransactionDataStorage getTransactionDataStorage() {
        return transactionDataStorage;
    }

}
