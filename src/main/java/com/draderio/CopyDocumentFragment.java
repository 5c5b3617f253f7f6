/*
 * Shows a dialog that lets the user pick where to copy or move one or more documents, or where to
 * save an attached file, and then runs the matching server command. The first screen, built by
 * destinationChooseSelector, offers destination buttons. Each button clears the container through
 * prepareDestinationDetailsListLayout and puts in a folder or room list from copyDocumentToFolder,
 * copyDocumentToTRFolder or copyDocumentToRoom. Tapping a list row calls copy, or for room folders
 * the move command directly. On success the dialog pops itself off the back stack and reports the
 * action code to the caller's callback. State shared by these steps includes the action code, the
 * isBulk flag, the single footer view and the search filter text.
 */
package com.draderio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.adapter.DocumentsAdapter;
import com.draderio.adapter.FoldersListAdapter;
import com.draderio.adapter.RoomsListAdapter;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.UserData;
import com.draderio.core.api.AddDocumentToFolderCommand;
import com.draderio.core.api.AddDocumentToRoomCommand;
import com.draderio.core.api.CopyDocumentsCommand;
import com.draderio.core.api.MoveDocumentsToRoomFolderCommand;
import com.draderio.core.entity.DestinationType;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.DocumentSource;
import com.draderio.core.entity.Entity;
import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.ErrorDetailEntity;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.FolderArrayList;
import com.draderio.core.entity.FolderEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomArrayList;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RoomList;
import com.draderio.core.entity.RoomStatus;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.Side;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.SimpleDialog;
import com.draderio.dialog.SimpleDialogFragment;
import com.draderio.fragments.DocumentFragment;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.fragments.TransactionRoomFragment;
import com.draderio.helper.Helper;
import com.draderio.widget.FButton;
import com.draderio.widget.FTextView;
import com.draderio.widget.Search;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * Dialog fragment holding the destination picker; the action field (COPY, MOVE or SAVE) chooses
 * which commands, titles and buttons are used.
 */
public class CopyDocumentFragment extends SimpleDialogFragment {

    /**
     * Result code passed to the caller's callback when a bulk command fails with per-document
     * errors, in place of the action code.
     */
    public static final int BULK_ERROR = -1;
    public static final String FILE_NAME = "FILE_NAME";
    public static final String FILE_PATH = "FILE_URI";
    /**
     * Action codes COPY, MOVE and SAVE select the dialog texts and the command copy runs; SAVE
     * uploads the attachment file instead of copying existing documents.
     */
    public static final int COPY = 1;
    public static final int MOVE = 2;
    public static final int SAVE = 3;
    /**
     * Room type codes passed to copyDocumentToRoom; each maps to a RoomStatus filter and to an
     * empty-list message in getRoomEmptyText.
     */
    public final static int ACTIVE_ROOM = 1;
    public final static int UNDER_REVIEW_ROOM = 2;
    public final static int CLOSED_ROOM = 3;
    /**
     * Result code passed to the caller's callback after documents are moved into a folder of their
     * own room.
     */
    public static final int MOVE_TO_TR_FOLDER = 4;
    /**
     * Static, so the most recently built folder adapter is shared by every instance of this
     * dialog; copyDocumentToFolder and copyDocumentToTRFolder each replace it.
     */
    public static FoldersListAdapter foldersListAdapter;
    public static String TAG = CopyDocumentFragment.class.getSimpleName();
    ProgressDialog progressDialog;
    /**
     * Holds the last bulk error captured by overrideError until onCancelled shows it; it starts as
     * an empty message so the code check in onCancelled works before any error has arrived.
     */
    ErrorMessage errorMessage = new ErrorMessage();

    private RoomArrayList roomEntities;
    private RoomsListAdapter roomsListAdapter;
    private FolderArrayList folderEntities;
    /**
     * Current search text, used by the list filters and cleared whenever the user returns to the
     * destination selector.
     */
    private String finder;
    private TextView noItemText;
    private LinearLayout containerLayout;
    private TextView dialogTextTextView;
    /**
     * A single footer view that is reused under whichever list is shown;
     * prepareDestinationDetailsListLayout detaches it before it is added again, because a view can
     * belong to only one parent.
     */
    private FTextView footerTextView;
    private Search search;
    private Context context;
    /**
     * True when documentEntity is null, meaning the documents come from the adapter's selection or
     * from an attachment save; it is set in onCreateView.
     */
    private boolean isBulk;
    private OnCallBackImpl onCallBack;
    private int action;
    private boolean refresh;
    private File attachmentFile;
    private String attachmentName;
    private DocumentEntity documentEntity;
    private DocumentsAdapter documentsAdapter;
    private TransactionDataStorage transactionDataStorage;
    private View mRoot;
    private View mainView;
    /**
     * The folder or room the documents are being viewed from; used to hide that same destination
     * and to build a TransactionDataStorage when moving inside a room.
     */
    private DocumentSource source;
    private String sourceId;
    /**
     * View mode from DocumentFragment; removeSourceFolderFromList and removeSourceRoomFromList
     * remove the source only in the matching folder or room mode.
     */
    private int mode;

    /**
     * Factory for copying or moving existing documents: pass a document for a single item, or null
     * together with an adapter whose selected documents form a bulk operation.
     */
    public static CopyDocumentFragment newInstance(Context context, TransactionDataStorage transactionDataStorage, DocumentEntity documentEntity, DocumentsAdapter documentsAdapter,
                                                   DocumentSource source, int mode, int action, boolean refresh, OnCallBackImpl onCallBack) {
        CopyDocumentFragment dialog = new CopyDocumentFragment();

        dialog.source = source;
        // Keeps sourceId non-null so the StringUtils checks in the remove-source helpers can run
        // without a separate null test.
        dialog.sourceId = source == null ? "" : source.getId();
        dialog.mode = mode;
        dialog.action = action;
        dialog.refresh = refresh;
        dialog.documentEntity = documentEntity;
        if (documentsAdapter != null) {
            dialog.documentsAdapter = documentsAdapter;
        }
        dialog.context = context;
        dialog.onCallBack = onCallBack;
        dialog.transactionDataStorage = transactionDataStorage;
        return dialog;
    }

    /**
     * Factory for saving an attachment file; documentEntity stays null, so onCreateView treats
     * this case as bulk, and the caller callback and data storage are not set.
     */
    public static CopyDocumentFragment newInstance(Context context, File file, String fileName, int action) {
        CopyDocumentFragment dialog = new CopyDocumentFragment();

        dialog.attachmentFile = file;
        dialog.attachmentName = fileName;
        dialog.action = action;
        dialog.context = context;

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces any context given to the factory with the hosting activity.
        context = getActivity();
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.dlg_copy_document_view, null);
        LinearLayout dialogContent = (LinearLayout) view.findViewById(R.id.dialog_content);
        dialogContent.addView(rootView);
        containerLayout = (LinearLayout) view.findViewById(R.id.container_layout);
        mainView = rootView.findViewById(R.id.copy_document_layout);

        // On phones the picker fills the dialog and the document summary can show; tablets always
        // hide it.
        if (!ProfileEntity.isTablet) {
            mainView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rootView.findViewById(R.id.doc_info).setVisibility(isBulk ? View.GONE : View.VISIBLE);
        } else {
            rootView.findViewById(R.id.doc_info).setVisibility(View.GONE);
        }

        // isBulk is decided here, so the title and footer texts built further down already use the
        // right singular or plural strings.
        if (documentEntity == null) {
            isBulk = true;
            rootView.findViewById(R.id.doc_info).setVisibility(View.GONE);
        } else {
            if (!ProfileEntity.isTablet) {
                documentEntity.fillDocumentInfo(mainView.findViewById(R.id.doc_info), true);
            }
        }

        // The base dialog's buttons are repurposed: the cancel button becomes a Back button that
        // appears only while a list is shown, and the OK button closes the dialog.
        cancelButton.setText(R.string.back);
        cancelButton.setVisibility(View.INVISIBLE);
        okButton.setText(R.string.cancel);
        okButton.setVisibility(View.VISIBLE);
        titleTextView.setText(getTileText(action));

        // When saving an attachment the closing button reads Discard, and no document summary is
        // shown.
        if (action == SAVE) {
            okButton.setText(R.string.discard);
            mainView.findViewById(R.id.doc_info).setVisibility(View.GONE);
        }

        noItemText = (TextView) mainView.findViewById(R.id.no_item_text);

        // Back rebuilds the destination selector from scratch and puts the title back to the
        // action's title.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelButton.setVisibility(View.INVISIBLE);
                titleTextView.setText(getTileText(action));
                containerLayout.removeAllViewsInLayout();
                containerLayout.addView(destinationChooseSelector(inflater));
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing always drops any pending attachment held in UserData before the dialog
                // leaves the back stack.
                UserData.attachment.clear();
                getFragmentManager().popBackStackImmediate();
            }
        });

        // The footer explaining the action is created once here and attached under each
        // destination list as it loads.
        footerTextView = new FTextView(getActivity().getBaseContext());
        footerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_text_size));
        footerTextView.setTextColor(getResources().getColor(R.color.gray));
        footerTextView.setText(getDialogText(action));

        containerLayout.addView(destinationChooseSelector(inflater));

        return view;
    }

    /**
     * Runs the command for the chosen destination. COPY and MOVE send CopyDocumentsCommand with
     * the document ids; SAVE uploads the attachment to a folder or to a room. Each success handler
     * shows a message and closes the dialog.
     */
    private void copy(DestinationType type, String id) {

        // The move flag sent to the command comes out true only for MOVE: with action COPY the
        // expression yields false, and with MOVE it yields this value.
        boolean move = true;
        // No-op handlers given to the success dialogs, which need listeners even though nothing
        // extra happens on tap or cancel.
        final DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        };

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };

        if (action == COPY || action == MOVE) {
            new CommonCommandTask<RootEntity>(
                    context, new CopyDocumentsCommand(getDocumentIds(), id, type, action != MOVE ? false : move),
                    new OnCallBackImpl<RootEntity>() {
                        @Override
                        public void onCallBack(RootEntity rootEntity) {
                            // The success message is chosen by bulk state and action, for example
                            // bulk MOVE shows documents_move_success.
                            if (isBulk) {
                                new SimpleDialog(context, "", getString(action == MOVE ? R.string.documents_move_success : R.string.documents_copy_success),
                                        true, false, onClickListener, onCancelListener).show();
                            } else {
                                new SimpleDialog(context, "", getString(action == MOVE ? R.string.document_move_success : R.string.document_copy_success),
                                        true, false, onClickListener, onCancelListener).show();
                            }

                            // The task can finish after the fragment has been detached, so the
                            // activity is checked before the back stack is popped.
                            if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                                getActivity().getSupportFragmentManager().popBackStackImmediate();
                            }

                            onCallBack.onCallBack(action);
                        }
                    }
            ) {
                @Override
                protected void overrideError(Entity entityObject) {

                    // Only bulk action errors are taken over here; marking them handled leaves
                    // other error codes to the task's default handling.
                    if (entityObject.getErrorMessage().getCode() == ErrorCode.BulkActionError) {
                        errorMessage = entityObject.getErrorMessage();
                        entityObject.getErrorMessage().setHandled(true);
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    // After a bulk failure, one dialog per failed document is shown with that
                    // document's name and message, then the picker closes and the caller receives
                    // BULK_ERROR.
                    if (errorMessage.getCode() == ErrorCode.BulkActionError) {
                        for (ErrorDetailEntity errorDetailEntity : errorMessage.getErrorDetailEntities()) {
                            new SimpleDialog(context, getErrorDocumentName(errorDetailEntity), errorDetailEntity.getMessage(), true, false, null).show();
                        }

                        getActivity().getSupportFragmentManager().popBackStackImmediate();

                        onCallBack.onCallBack(BULK_ERROR);
                    }
                }

            }.execute();
        } else {
            // SAVE branch: the attachment file and name are uploaded to the chosen folder or room
            // id.
            if (type == DestinationType.Folder) {
                new CommonCommandTask<RootEntity>(
                        context,
                        new AddDocumentToFolderCommand(attachmentFile, attachmentName, id),
                        new OnCallBackImpl<RootEntity>() {
                            @Override
                            public void onCallBack(RootEntity rootEntity) {
                                // The cached inbox and folder lists are reset so they reload with
                                // the newly saved document.
                                UserData.resetInboxList();
                                UserData.resetMyDocsFoldersList();

                                new SimpleDialog(context, "", getString(R.string.document_save_success),
                                        true, false, onClickListener, onCancelListener).show();
                                UserData.attachment.clear();

                                if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                                }
                            }
                        }) {
                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                    }
                }.execute();
            } else if (type == DestinationType.Room) {
                new CommonCommandTask<RootEntity>(
                        context,
                        new AddDocumentToRoomCommand(attachmentFile, attachmentName, id),
                        new OnCallBackImpl<RootEntity>() {
                            @Override
                            public void onCallBack(RootEntity rootEntity) {

                                // If no storage was passed in, the open transaction room screen's
                                // storage is used so its document list can be reset after the
                                // upload.
                                TransactionRoomFragment fragment =
                                        (TransactionRoomFragment)getFragmentManager().findFragmentByTag(TransactionRoomFragment.TAG);

                                if (fragment != null && transactionDataStorage == null) {
                                    transactionDataStorage = fragment.getTransactionDataStorage();
                                }

                                if (transactionDataStorage != null) {
                                    transactionDataStorage.resetDocumentsList();
                                }

                                new SimpleDialog(context, "", getString(R.string.document_save_success),
                                        true, false, onClickListener, onCancelListener).show();
                                UserData.attachment.clear();

                                if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                                    getActivity().getSupportFragmentManager().popBackStackImmediate();
                                }
                            }
                        }) {
                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                    }
                }.execute();
            }
        }
    }

    /**
     * Returns the title string id for an action, plural for bulk copy or move; any unknown action
     * gives -1.
     */
    private int getTileText(int action) {
        int dialogTextId = -1;

        switch (action) {
            case COPY:
                dialogTextId = isBulk ? R.string.copy_documents_title : R.string.copy_document_title;
                break;
            case MOVE:
                dialogTextId = isBulk ? R.string.move_documents_title : R.string.move_document_title;
                break;
            case SAVE:
                dialogTextId = R.string.save_document_title;
                break;
        }

        return dialogTextId;
    }

    /**
     * Returns the explanatory text id for an action, chosen the same way as getTileText; any
     * unknown action gives -1.
     */
    private int getDialogText(int action) {
        int dialogTextId = -1;

        switch (action) {
            case COPY:
                dialogTextId = isBulk ? R.string.copy_documents_text : R.string.copy_document_text;
                break;
            case MOVE:
                dialogTextId = isBulk ? R.string.move_documents_text : R.string.move_document_text;
                break;
            case SAVE:
                dialogTextId = R.string.save_document_text;
                break;
        }

        return dialogTextId;
    }

    /**
     * Builds the first screen of destination buttons. It shows or hides each button according to
     * the action, the source and the user's permissions, and wires each button to its list view.
     */
    private View destinationChooseSelector(final LayoutInflater inflater) {

        mRoot = inflater.inflate(R.layout.dlg_copy_document_destination_choose_view, null);
        View btnCopyToInbox = mRoot.findViewById(R.id.copy_inbox_btn);
        View btnCopyToMyDocs = mRoot.findViewById(R.id.copy_my_docs_btn);
        View btnCopyToTrActive = mRoot.findViewById(R.id.copy_tr_active_btn);
        View btnCopyToTrClosed = mRoot.findViewById(R.id.copy_tr_closed_btn);
        View btnCopyToTrReview = mRoot.findViewById(R.id.copy_tr_review_btn);
        View btnCopyCurrentTrFolder = mRoot.findViewById(R.id.copy_current_tr_folder_btn);
        int padding = getResources().getDimensionPixelSize(R.dimen.control_padding);

        // The under-review rooms button appears only when the user's profile enables that room
        // filter.
        if (UserData.getInstance().getUser().isShowUnderReviewRoomFilter()) {
            btnCopyToTrReview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareDestinationDetailsListLayout(v);
                    containerLayout.addView(copyDocumentToRoom(inflater, UNDER_REVIEW_ROOM));
                }
            });
            btnCopyToTrReview.setVisibility(View.VISIBLE);
        } else {
            btnCopyToTrReview.setVisibility(View.GONE);
        }

        // Inbox is a destination only for SAVE, and it uploads straight away without showing a
        // list; the My Documents button background changes with it, so the button group still
        // looks joined.
        if (action == SAVE) {
            btnCopyToInbox.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copy(DestinationType.Folder, UserData.getInstance().getUser().getInboxFolderId());
                }
            });
            btnCopyToInbox.setVisibility(View.VISIBLE);
            btnCopyToMyDocs.setBackgroundResource(R.drawable.control_light_selector);
            btnCopyToMyDocs.setPadding(padding, padding, padding, padding);
        } else {
            btnCopyToInbox.setVisibility(View.GONE);
            btnCopyToMyDocs.setBackgroundResource(R.drawable.control_both_light_selector);
            btnCopyToMyDocs.setPadding(padding, padding, padding, padding);
            // The current room folder button is offered only when moving documents out of a room.
            btnCopyCurrentTrFolder.setVisibility(source instanceof RoomEntity && action == MOVE ? View.VISIBLE : View.GONE);

            // A move out of a room removes the documents there, so without delete rights (the
            // document's flag when single, the room's flag when bulk) only the current room folder
            // button is left.
            if (action == MOVE && source instanceof RoomEntity) {
                if ((!isBulk && !documentEntity.getCanDelete()) || (isBulk && !((RoomEntity)source).isCanDeleteDocuments())) {
                    btnCopyToMyDocs.setVisibility(View.GONE);
                    btnCopyToTrActive.setVisibility(View.GONE);
                    btnCopyToTrClosed.setVisibility(View.GONE);
                    btnCopyToTrReview.setVisibility(View.GONE);
                }
            }
        }

        btnCopyCurrentTrFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareDestinationDetailsListLayout(v);
                containerLayout.addView(copyDocumentToTRFolder(inflater));
            }
        });

        btnCopyToMyDocs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareDestinationDetailsListLayout(v);
                containerLayout.addView(copyDocumentToFolder(inflater));
            }
        });

        btnCopyToTrActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareDestinationDetailsListLayout(v);
                containerLayout.addView(copyDocumentToRoom(inflater, ACTIVE_ROOM));
            }
        });

        btnCopyToTrClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareDestinationDetailsListLayout(v);
                containerLayout.addView(copyDocumentToRoom(inflater, CLOSED_ROOM));
            }
        });

        dialogTextTextView = (TextView) mRoot.findViewById(R.id.copy_dialog_text);

        noItemText.setVisibility(View.GONE);

        dialogTextTextView.setText(getDialogText(action));
        // Coming back to the selector hides any open search box and clears its text, so the next
        // list starts unfiltered.
        if(search != null) {
            search.hideSearch();
            finder = "";
        }

        return mRoot;

    }

    /**
     * Gets the container ready for a destination list: it frees the shared footer, shows Back,
     * uses the pressed button's label as the title and removes the previous screen.
     */
    public void prepareDestinationDetailsListLayout(View v) {
        if (footerTextView.getParent() != null) {
            ((ViewGroup) footerTextView.getParent()).removeViewInLayout(footerTextView);
        }
        cancelButton.setVisibility(View.VISIBLE);
        // The view passed in must be an FButton, since its label is read as the new title.
        titleTextView.setText(((FButton)v).getText());
        containerLayout.removeAllViews();
    }

    /**
     * Shows the user's folders as destinations, from the cache when possible. It leaves out the
     * source folder, shows a no-folders message when the list is empty, and copies to the tapped
     * folder.
     */
    public View copyDocumentToFolder(final LayoutInflater inflater) {

        mRoot = inflater.inflate(R.layout.dlg_copy_document_to_folder_view, null);

        final ListView listView = (ListView) mRoot.findViewById(R.id.folders_listview);

        // Cached folder list; it is null when nothing is cached, and a forced refresh also reloads
        // it from the server.
        folderEntities = UserData.getCachedFolderList(false);

        foldersListAdapter = new FoldersListAdapter(getActivity(), folderEntities);

        noItemText.setVisibility(View.GONE);
        // When refreshing, a new list is handed to refreshFolders with the adapter; the empty
        // check and footer wait for its callback, because the list is filled asynchronously.
        if (folderEntities == null || refresh) {
            folderEntities = new FolderArrayList();
                UserData.getInstance().refreshFolders(context, folderEntities, foldersListAdapter, false, new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        removeSourceFolderFromList();
                        if (foldersListAdapter.getCount() == 0) {
                            noItemText.setVisibility(View.VISIBLE);
                            noItemText.setText(R.string.no_folders);
                        } else {
                            listView.addFooterView(footerTextView);
                        }
                    }
                });
        } else {
            removeSourceFolderFromList();
            if (foldersListAdapter.getCount() == 0) {
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText(R.string.no_folders);
            } else {
                listView.addFooterView(footerTextView);
            }
        }

        listView.setAdapter(foldersListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                copy(DestinationType.Folder, foldersListAdapter.getItem(position).getId());
                Helper.hideKeyboard(getActivity(), mRoot);
            }
        });

        // The search box filters the loaded folder list by the typed text and refreshes the list.
        search = Search.noViewNewInstance(mainView, finder, R.string.folder_finder, new OnCallBackImpl() {
            @Override
            public void onCallBack(Object object) {
                finder = (String) object;
                foldersListAdapter.setFolderEntityList(folderEntities, finder);
                foldersListAdapter.notifyDataSetChanged();
            }
        });

        return mRoot;
    }

    /**
     * Shows folders of the source room as destinations for moving documents within it. It loads
     * them through TransactionDataStorage and then sends MoveDocumentsToRoomFolderCommand for the
     * tapped folder.
     */
    public View copyDocumentToTRFolder(final LayoutInflater inflater) {

        mRoot = inflater.inflate(R.layout.dlg_copy_document_to_folder_view, null);

        final ListView listView = (ListView) mRoot.findViewById(R.id.folders_listview);
        final FolderArrayList roomFolders = new FolderArrayList();

        OnCallBackImpl getFoldersCallback = new OnCallBackImpl() {
            @Override
            public void onCallBack() {
                // Runs once the room folders have loaded; the folders are copied into a local list
                // so entries can be removed and added without changing the storage's list.
                roomFolders.addAll(transactionDataStorage.getRoomFoldersList(false, null));
                FolderEntity folderWithSourceDocument = null;
                for (FolderEntity folderEntity : roomFolders) {
                    for (DocumentEntity d : folderEntity.getDocuments()) {
                        // With no single document (bulk) the inner search stops straight away, and
                        // the bulk flag on the next check takes the replacement path.
                        if (documentEntity == null) break;
                        if (d.getId().equals(documentEntity.getId())) {
                            folderWithSourceDocument = folderEntity;
                            break;
                        }
                    }

                    // Replace the folder holding the document with the room's root entry
                    if (folderWithSourceDocument != null || isBulk) {
                        roomFolders.remove(folderWithSourceDocument);
                        FolderEntity rootFolderEntity = new FolderEntity();
                        rootFolderEntity.setName(getString(R.string.transaction_docs));
                        roomFolders.add(0, rootFolderEntity);
                        break;
                    }
                }

                foldersListAdapter = new FoldersListAdapter(getActivity(), roomFolders);
                listView.setAdapter(foldersListAdapter);
                foldersListAdapter.notifyDataSetChanged();

                if (foldersListAdapter.getCount() == 0) {
                    noItemText.setVisibility(View.VISIBLE);
                    noItemText.setText(R.string.no_folders);
                } else {
                    listView.addFooterView(footerTextView);
                }

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Destination id for the move; for the root entry this is whatever id a
                        // new FolderEntity carries, since none is set on it.
                        String rootId = foldersListAdapter.getItem(position).getId();

                        new CommonCommandTask<RootEntity>(
                                new MoveDocumentsToRoomFolderCommand(getDocumentIds(), rootId),
                                new OnCallBackImpl<RootEntity>() {
                                    @Override
                                    public void onCallBack(RootEntity rootEntity) {

                                        new SimpleDialog(context, "", getString(R.string.document_move_success), true, false, null).show();

                                        getActivity().getSupportFragmentManager().popBackStackImmediate();
                                        onCallBack.onCallBack(MOVE_TO_TR_FOLDER);
                                    }
                                }
                        ) {
                            @Override
                            protected void overrideError(Entity entityObject) {

                                if (entityObject.getErrorMessage().getCode() == ErrorCode.BulkActionError) {
                                    errorMessage = entityObject.getErrorMessage();
                                    entityObject.getErrorMessage().setHandled(true);
                                }
                            }

                            @Override
                            protected void onCancelled() {
                                super.onCancelled();
                                // Shows one dialog per failed document, then resets errorMessage
                                // so an earlier failure is not shown again on a later attempt.
                                // Unlike copy, the picker stays open after this error.
                                if (errorMessage.getCode() == ErrorCode.BulkActionError) {
                                    for (ErrorDetailEntity errorDetailEntity : errorMessage.getErrorDetailEntities()) {
                                        new SimpleDialog(context, getErrorDocumentName(errorDetailEntity), errorDetailEntity.getMessage(), true, false, null).show();
                                    }
                                    errorMessage = new ErrorMessage();
                                }
                            }
                        }.execute();
                    }
                });
            }
        };

        // A storage is built from the source when none was given; this branch casts source to
        // RoomEntity, which the button's visibility rule ensures for MOVE from a room.
        if (transactionDataStorage == null) {
            transactionDataStorage = new TransactionDataStorage((RoomEntity)source, null);
        }
        // The true argument is passed along with the callback, which fills and shows the list once
        // the folders are available.
        transactionDataStorage.getRoomFoldersList(true, getFoldersCallback);

        return mRoot;
    }

    /**
     * Name for an error dialog: for bulk it looks up the selected document whose id matches the
     * error detail, otherwise it uses the single document's name.
     */
    private String getErrorDocumentName(ErrorDetailEntity errorDetailEntity) {

        return isBulk ? DocumentEntity.findById(documentsAdapter.getSelectedDocuments(), errorDetailEntity.getId()).getName() : documentEntity.getName();
    }

    /**
     * Ids sent to the copy and move commands: the adapter's selected documents processed by
     * getProcessedIds for bulk, or the single document's id.
     */
    public String getDocumentIds() {
        return isBulk ? DocumentEntity.getProcessedIds(documentsAdapter.getSelectedDocuments()) : documentEntity.getId();
    }

    /**
     * In folder mode, removes the folder the documents came from, so it cannot be picked as its
     * own destination. The break after removal stops the for-each loop before it reads the changed
     * list again.
     */
    private void removeSourceFolderFromList() {
        if (mode == DocumentFragment.FOLDER_MODE && StringUtils.isNotEmpty(sourceId)) {
            for (FolderEntity folderEntity : foldersListAdapter.getFolderEntityList()) {
                if (StringUtils.equals(folderEntity.getId(), sourceId)) {
                    foldersListAdapter.getFolderEntityList().remove(folderEntity);  break; }
            }
        }
    }

    /**
     * Shows rooms of the given type as destinations. The adapter is attached at once with an empty
     * list, and getRooms fills it asynchronously, sorted by name and covering all sides.
     */
    private View copyDocumentToRoom(final LayoutInflater inflater, final int roomType) {

        mRoot = inflater.inflate(R.layout.dlg_copy_document_to_transaction_view, null);

        final ListView listView = (ListView) mRoot.findViewById(R.id.transactions_listview);
        roomEntities = new RoomArrayList();

        // Active is also the status used for any room type code not listed below.
        RoomStatus roomStatus = RoomStatus.Active;
        switch (roomType) {
            case ACTIVE_ROOM:
                roomStatus = RoomStatus.Active;
                break;
            case UNDER_REVIEW_ROOM:
                roomStatus = RoomStatus.UnderReview;
                break;
            case CLOSED_ROOM:
                roomStatus = RoomStatus.Closed;
                break;
        }

        roomsListAdapter = new RoomsListAdapter(getActivity(), roomEntities, false);

        UserData.getRooms(context, roomStatus, Side.all, "RoomName asc", new OnCallBackImpl<RoomList>() {
            @Override
            public void onCallBack(RoomList roomList) {
                roomEntities = (RoomArrayList) roomList;
                roomsListAdapter.setRoomEntityList(roomEntities);

                // The source room is left out only for MOVE; a copy may still target the room it
                // came from.
                if (action == MOVE) {
                    removeSourceRoomFromList();
                }

                if (roomsListAdapter.getCount() == 0) {
                    noItemText.setVisibility(View.VISIBLE);
                    noItemText.setText(getRoomEmptyText(roomType));
                } else {
                    noItemText.setVisibility(View.GONE);
                    roomsListAdapter.notifyDataSetChanged();
                    listView.addFooterView(footerTextView);
                }
            }
        });

        listView.setAdapter(roomsListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                copy(DestinationType.Room, roomsListAdapter.getItem(position).getId());
                Helper.hideKeyboard(getActivity(), mRoot);
            }
        });

        // The search box filters the loaded room list by the typed text.
        search = Search.noViewNewInstance(mainView, finder, R.string.tr_tr_finder, new OnCallBackImpl() {
            @Override
            public void onCallBack(Object object) {
                finder = (String) object;
                roomsListAdapter.setFilterRoomEntityList(roomEntities, finder);
                roomsListAdapter.notifyDataSetChanged();
            }
        });

        return mRoot;
    }

    /**
     * In room mode, removes the room the documents came from; as in removeSourceFolderFromList,
     * the break ends the loop right after the removal.
     */
    private void removeSourceRoomFromList() {
        if (DocumentFragment.isRoomMode(mode) && StringUtils.isNotEmpty(sourceId)) {
            for (RoomEntity roomEntity : roomsListAdapter.getRoomEntityList()) {
                if (StringUtils.equals(roomEntity.getId(), sourceId)) {
                    roomsListAdapter.getRoomEntityList().remove(roomEntity);  break; }
            }
        }
    }

    /**
     * Message id shown when a room list is empty, for example no_close_tr for CLOSED_ROOM; unknown
     * types fall back to R.string.empty.
     */
    public int getRoomEmptyText(int roomType) {
        int emptyTextId = R.string.empty;

        switch (roomType) {
            case ACTIVE_ROOM:
                emptyTextId = R.string.no_open_tr;
                break;
            case UNDER_REVIEW_ROOM:
                emptyTextId = R.string.no_under_review_tr;
                break;
            case CLOSED_ROOM:
                emptyTextId = R.string.no_close_tr;
                break;
        }

        return emptyTextId;
    }
}
