/*
 * Shows a confirmation dialog that approves, rejects, submits, reviews, completes, removes or
 * sends reminders for a room, a single task, a batch of tasks, a task list or a document attached
 * to a task, then sends the matching server command. newInstance stores the target in one entity
 * field chosen by dialogType, along with the action type and the shared TransactionDataStorage.
 * onCreateView then picks the title, instructions and summary panel from the (dialogType,
 * actionType) pair and adds the action buttons. Each button's listener comes from
 * getOnClickListener, which runs a command in a CommonCommandTask whose callback merges the
 * server's answer into stored task lists, forwards it to the caller's onCallBack and dismisses.
 * For a batch, fillTaskDocView must run before the buttons are built because it sets
 * tasksCanDoActions, and TasksBulkActionsCommand keeps failed tasks in the list and shows their
 * errors.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.CheckableListAdapter;
import com.draderio.adapter.DocumentsListAdapter;
import com.draderio.adapter.SimpleListAdapter;
import com.draderio.adapter.TaskBulkAdapter;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.api.ApproveTaskCommand;
import com.draderio.core.api.ApproveTaskListCommand;
import com.draderio.core.api.ApproveTasksCommand;
import com.draderio.core.api.CloseRoomCommand;
import com.draderio.core.api.CommonCommand;
import com.draderio.core.api.CompleteTasksCommand;
import com.draderio.core.api.RejectRoomClosingCommand;
import com.draderio.core.api.RejectTaskCommand;
import com.draderio.core.api.RejectTaskListCommand;
import com.draderio.core.api.RejectTasksCommand;
import com.draderio.core.api.RemoveDocumentFromTaskCommand;
import com.draderio.core.api.RemoveTaskApprovalStatusCommand;
import com.draderio.core.api.RemoveTaskCommand;
import com.draderio.core.api.RemoveTaskListFromRoomCommand;
import com.draderio.core.api.RemoveTasksCommand;
import com.draderio.core.api.SendTaskRemindersCommand;
import com.draderio.core.api.SetTaskCompletionStatusCommand;
import com.draderio.core.api.SubmitRoomForReviewCommand;
import com.draderio.core.api.SubmitTaskListForReviewCommand;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.ConfigProperty;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.Entity;
import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.ErrorDetailEntity;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomArrayList;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.TaskDocumentEntity;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.DocumentHelper;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;
import com.draderio.widget.FButton;
import com.draderio.widget.SortFilterPopup;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ApproveRejectSubmitDialog extends SimpleDialogFragment {
    public static String TAG = ApproveRejectSubmitDialog.class.getSimpleName();

    /**
     * constants for action types
     */
    public static final int APPROVE_TYPE = 10;
    public static final int REJECT_TYPE = 20;
    public static final int SUBMIT_TYPE = 30;
    public static final int REMOVE_TYPE = 40;
    public static final int REVIEW_TYPE = 60;
    public static final int MARK_COMPLETE_TYPE = 70;
    public static final int MARK_INCOMPLETE_TYPE = 80;
    public static final int REMOVE_APPROVAL_TYPE = 90;
    public static final int SEND_TASK_REMINDER_TYPE = 100;
    public static final int REMOVE_DOCUMENT_FROM_TASK_TYPE = 110;
    public static final int REMOVE_TASK_TYPE = 120;

    /**
     * data types for wich can be used dialog
     */
    public static final int ROOM = 1;
    public static final int TASK = 2;
    public static final int TASKLIST = 3;
    public static final int TASK_DOCUMENT = 4;


    /**
     * Free-text comment read by the click listeners; every REJECT path refuses to send while it is
     * empty, while approve, submit and complete send whatever was typed, including an empty
     * string.
     */
    private TextView commentsTextView;
    private TextView instructionView;
    /**
     * Shows the chosen closed status for a room submit; its tag holds the selected ConfigProperty
     * and stays null until the user picks an item from the popup, which the SUBMIT listener checks
     * before sending.
     */
    private TextView submitStatus;

    /**
     * entity object
     */
    private RoomEntity roomEntity;
    /**
     * newInstance sets at most one of roomEntity, taskEntity, tasks, taskListEntity and
     * taskDocumentEntity, and both the layout code and the listeners branch on which of them is
     * non-null.
     */
    private TaskEntity taskEntity;
    private TaskListEntity taskListEntity;
    private TaskDocumentEntity taskDocumentEntity;
    /**
     * Own copy of the batch given to newInstance; it stays null for a single task, which is how
     * onCreateView chooses singular or plural titles and instructions.
     */
    private ArrayList<TaskEntity> tasks;
    /**
     * Both this and dialogType are Integer and are unboxed by the switches in onCreateView and
     * getOnClickListener, so they must be set before the view is built, as newInstance does.
     */
    private Integer actionType;
    TransactionDataStorage transactionDataStorage;
    private Integer dialogType;
    private ListView tasksListView;
    /**
     * Created only for a batch of tasks in fillTaskDocView; getTaskIds returns null while it is
     * absent, and TasksBulkActionsCommand edits its list after a partial failure.
     */
    TaskBulkAdapter taskBulkAdapter;
    /**
     * Holds a bulk-action error captured by TasksBulkActionsCommand.overrideError until its
     * onCancelled handles it; it starts as, and is reset to, a fresh ErrorMessage, so the getCode
     * comparisons never run on a null object.
     */
    private ErrorMessage errorMessage = new ErrorMessage();
    /**
     * Becomes true only when at least one task of the batch allows the current action; if it stays
     * false, onCreateView drops every action button and leaves Cancel alone.
     */
    private boolean tasksCanDoActions = false;

    /**
     * @param dialogType  can be {@link #ROOM}, {@link #TASK}, {@link #TASKLIST}, {@link #TASK_DOCUMENT}
     * @param type        one of the action type constants, e.g. {@link #APPROVE_TYPE}, {@link #REJECT_TYPE},
     *                    {@link #SUBMIT_TYPE}, {@link #REMOVE_TYPE}, {@link #REVIEW_TYPE}, {@link #MARK_COMPLETE_TYPE}
     * @param onCallBack  {@link OnCallBackImpl} object
     */
    public static ApproveRejectSubmitDialog newInstance(TransactionDataStorage transactionDataStorage, Object entity,
                                                        Integer dialogType, Integer type,
                                                        OnCallBackImpl onCallBack) {
        ApproveRejectSubmitDialog dialog = new ApproveRejectSubmitDialog();
        // The caller's callback is handed to init here; the listeners later call it as onCallBack,
        // while onCreateView sets the title and builds the buttons itself.
        dialog.init(null, null, null, false, false, onCallBack);
        dialog.dialogType = dialogType;
        switch (dialogType) {
            case ROOM:
                dialog.roomEntity = (RoomEntity) entity;
                break;
            case TASK:
                // A TASK target is either one TaskEntity or an ArrayList of them for bulk actions;
                // the list is copied into a new ArrayList so later changes to the caller's list
                // leave the batch unchanged, and any other object leaves both taskEntity and tasks
                // null.
                if (entity instanceof TaskEntity) {
                    dialog.taskEntity = (TaskEntity) entity;
                } else if (entity instanceof ArrayList<?>) {
                    dialog.tasks = new ArrayList<>();
                    dialog.tasks.addAll((ArrayList<TaskEntity>) entity);
                }
                break;
            case TASKLIST:
                dialog.taskListEntity = (TaskListEntity) entity;
                break;
            case TASK_DOCUMENT:
                dialog.taskDocumentEntity = (TaskDocumentEntity) entity;
                break;
        }
        dialog.actionType = type;
        dialog.transactionDataStorage = transactionDataStorage;

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // This layout is inflated into dialogContent inside the frame built by the parent just
        // above, and mRoot is then used for every view lookup below.
        View mRoot = inflater.inflate(R.layout.dlg_approve_reject_document_room_view, dialogContent);
        tasksListView = (ListView) mRoot.findViewById(R.id.objects_listview);
        View header = inflater.inflate(R.layout.dlg_approve_reject_document_room_view_header, null);
        tasksListView.addHeaderView(header);
        // The header holds the summary panels, so list positions are offset by the header count;
        // an empty adapter is set so the list has an adapter even when nothing is listed below the
        // header.
        tasksListView.setAdapter(new SimpleListAdapter(getActivity(), R.layout.simple_list_item, R.id.text_view, new ArrayList<>()));

        View roomView = mRoot.findViewById(R.id.room);
        View docView = mRoot.findViewById(R.id.task_doc);
        View taskListView = mRoot.findViewById(R.id.tasklist);
        commentsTextView = (TextView) mRoot.findViewById(R.id.comments);
        submitStatus = (TextView) mRoot.findViewById(R.id.submit_status);
        instructionView = (TextView) mRoot.findViewById(R.id.instructional_text);

        // Each branch sets the title and instructions for its data type, then shows only the panel
        // for that type and fills it from the entity.
        if (dialogType == ROOM) {
            switch (actionType) {
                case APPROVE_TYPE:
                    titleTextView.setText(R.string.approve_room);
                    break;
                case REJECT_TYPE:
                    titleTextView.setText(R.string.reject_room);
                    break;
                case SUBMIT_TYPE:
                    titleTextView.setText(R.string.close_room);
                    instructionView.setVisibility(View.VISIBLE);
                    instructionView.setText(R.string.submit_room_instructions);
                    mRoot.findViewById(R.id.submit_status_layout).setVisibility(View.VISIBLE);

                    // Closed statuses offered in the popup; one must be chosen, since the SUBMIT
                    // listener refuses to send while submitStatus has no tag.
                    final List<ConfigProperty> strings = ConfigInfo.getClosedStatuses();
                    submitStatus.setText(R.string.select_submit_status);
                    // Hint colour marks the placeholder text; it changes to royal blue once a
                    // status is picked in the popup below.
                    submitStatus.setTextColor(getResources().getColor(R.color.hint_color));
                    mRoot.findViewById(R.id.submit_status_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Helper.hideKeyboard(getDialog().getContext(), view);
                            View mRoot = inflater.inflate(R.layout.popup_layout, null, false);
                            mRoot.findViewById(R.id.elements_list).setVisibility(View.GONE);
                            ListView listView = (ListView) mRoot.findViewById(R.id.simple_elements_list);
                            listView.setVisibility(View.VISIBLE);
                            final ArrayAdapter adapter = new CheckableListAdapter<ConfigProperty>(getActivity(),
                                    R.layout.checkable_list_item, R.id.side_name_textview, strings);
                            final SortFilterPopup popUp = new SortFilterPopup(mRoot,
                                    R.string.empty, ApproveRejectSubmitDialog.this,
                                    null, Helper.getFiltersAdapterHeight(adapter, 1));
                            // Carries the current selection from submitStatus onto the popup
                            // list's tag before the adapter is attached.
                            listView.setTag(submitStatus.getTag());
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The label shows the property's toString, while the tag keeps
                                    // the ConfigProperty itself, whose getId is what
                                    // SubmitRoomForReviewCommand sends.
                                    submitStatus.setText(adapter.getItem(i).toString());
                                    submitStatus.setTag(adapter.getItem(i));
                                    submitStatus.setTextColor(getResources().getColor(R.color.royal_blue1));
                                    popUp.dismiss();
                                }
                            });
                            // The clicked layout is searched for the status text view; if none is
                            // found the layout itself anchors the popup, which is shifted right by
                            // the layout's width.
                            View anchor = view.findViewById(R.id.submit_status);
                            if (anchor == null) {
                                anchor = view;
                            }
                            popUp.showAsDropDown(anchor, view.getWidth(), 0);
                        }
                    });
                    break;
            }
            docView.setVisibility(View.GONE);
            taskListView.setVisibility(View.GONE);
            roomView.setVisibility(View.VISIBLE);
            // fillRoomInfo writes the room summary into the root view after the document and task
            // list panels are hidden.
            roomEntity.fillRoomInfo(mRoot);
        } else if (dialogType == TASKLIST) {
            switch (actionType) {
                case SUBMIT_TYPE:
                    titleTextView.setText(R.string.submit_tasklist);
                    break;
                case REMOVE_TYPE:
                    titleTextView.setText(R.string.remove_tasklist);
                    commentsTextView.setVisibility(View.GONE);
                    instructionView.setVisibility(View.VISIBLE);
                    // The removal text names the task list being removed; the comment box is
                    // hidden because the REMOVE command takes no comment.
                    instructionView.setText(getString(R.string.remove_tasklist_text, taskListEntity.getTaskListName()));
                    break;
                case REVIEW_TYPE:
                    titleTextView.setText(R.string.review_tasklist);
                    instructionView.setVisibility(View.VISIBLE);
                    instructionView.setText(R.string.review_tasklist_instruction);
                    commentsTextView.setVisibility(View.VISIBLE);
                    commentsTextView.setHint(R.string.review_comment_hint);
                    break;
            }
            roomView.setVisibility(View.GONE);
            taskListView.setVisibility(View.VISIBLE);
            docView.setVisibility(View.GONE);
            taskListEntity.fillInfo(mRoot);
        } else if (dialogType == TASK) {
            switch (actionType) {

                case REVIEW_TYPE:
                    // tasks == null means a single task, so the singular title and instruction are
                    // used; a batch gets the plural resources.
                    titleTextView.setText(tasks == null ? R.string.review_document : R.string.review_tasks);
                    instructionView.setVisibility(View.VISIBLE);
                    instructionView.setText(
                            tasks == null ? R.string.review_document_instruction : R.string.review_tasks_instructions);
                    commentsTextView.setVisibility(View.VISIBLE);
                    commentsTextView.setHint(R.string.review_comment_hint);
                    // For a batch this call also replaces the list adapter with a TaskBulkAdapter
                    // and sets tasksCanDoActions, so it must come before the button code below.
                    fillTaskDocView(mRoot, docView, true);
                    // For a single task with documents, the header list is replaced by those
                    // documents. Entries that are null or have no document id are skipped, and a
                    // missing DocumentEntity is built from the document name alone so the row
                    // still has a name and an icon.
                    if (taskEntity != null && taskEntity.getDocuments() != null && taskEntity.getDocuments().size() > 0) {
                        DocumentArrayList documentArrayList = new DocumentArrayList();
                        for (TaskDocumentEntity taskDocumentEntity : taskEntity.getDocuments()) {
                            if (taskDocumentEntity == null || taskDocumentEntity.getDocumentId() == null) {
                                continue;
                            }
                            DocumentEntity documentEntity = taskDocumentEntity.getDocumentEntity();
                            if (documentEntity == null) {
                                documentEntity = new DocumentEntity();
                                documentEntity.setName(taskDocumentEntity.getDocumentName());
                                documentEntity.setIconType(DocumentHelper.getDocumentIconType(taskDocumentEntity.getDocumentName()));
                            }
                            documentArrayList.add(documentEntity);
                        }
                        tasksListView.setAdapter(new DocumentsListAdapter(
                                getActivity(), documentArrayList, false, false, null));
                    }
                    break;
                case MARK_COMPLETE_TYPE:
                    // Singular or plural title depending on whether a batch was passed.
                    titleTextView.setText(tasks == null ? R.string.mark_task_complete_titlte :
                            R.string.mark_tasks_complete_title);
                    instructionView.setVisibility(View.VISIBLE);
                    instructionView.setText(tasks == null ? R.string.complete_task_instruction : R.string.complete_tasks_instructions);
                    commentsTextView.setVisibility(View.VISIBLE);
                    commentsTextView.setHint(R.string.enter_comments_optional);
                    fillTaskDocView(mRoot, docView, true);
                    break;
                case MARK_INCOMPLETE_TYPE:
                    titleTextView.setText(R.string.mark_task_incomplete_titlte);
                    instructionView.setVisibility(View.VISIBLE);
                    instructionView.setText(getString(R.string.incomplete_task_instruction));
                    commentsTextView.setVisibility(View.VISIBLE);
                    commentsTextView.setHint(R.string.enter_comments_optional);
                    fillTaskDocView(mRoot, docView, true);
                    break;
                case REMOVE_APPROVAL_TYPE:
                    titleTextView.setText(R.string.remove_task_approval_titlte);
                    instructionView.setVisibility(View.VISIBLE);
                    instructionView.setText(getString(R.string.remove_task_approval_instruction));
                    commentsTextView.setVisibility(View.VISIBLE);
                    commentsTextView.setHint(R.string.enter_comments_optional);
                    fillTaskDocView(mRoot, docView, false);
                    break;
                case SEND_TASK_REMINDER_TYPE:
                    titleTextView.setText(R.string.send_task_reminder_titlte);
                    instructionView.setVisibility(View.VISIBLE);
                    instructionView.setText(tasks == null ? R.string.send_task_reminder_instruction : R.string.send_tasks_reminder_instruction);
                    commentsTextView.setVisibility(View.GONE);
                    fillTaskDocView(mRoot, docView, false);
                    break;
                case REMOVE_TASK_TYPE:
                    titleTextView.setText(tasks == null ? R.string.remove_task_title : R.string.remove_tasks_title);
                    commentsTextView.setVisibility(View.GONE);
                    instructionView.setVisibility(View.VISIBLE);
                    instructionView.setText(tasks == null ? R.string.remove_task_text : R.string.remove_tasks_text);
                    fillTaskDocView(mRoot, docView, false);
                    break;

            }
            // For TASK the document panel's visibility is left to fillTaskDocView, which shows it
            // for a single task and hides it for a batch.
            roomView.setVisibility(View.GONE);
            taskListView.setVisibility(View.GONE);
        } else if (dialogType == TASK_DOCUMENT) {
            switch (actionType) {
                // The only action for a task document; the document's panel is filled from
                // taskDocumentEntity and its owning task.
                case REMOVE_DOCUMENT_FROM_TASK_TYPE:
                    titleTextView.setText(R.string.remove_from_task_title);
                    commentsTextView.setVisibility(View.GONE);
                    instructionView.setVisibility(View.VISIBLE);
                    instructionView.setText(getString(R.string.remove_from_tasklist_text));
                    fillTaskDocView(mRoot, docView, true);
                    break;
            }
            docView.setVisibility(View.VISIBLE);
            taskListView.setVisibility(View.GONE);
            roomView.setVisibility(View.GONE);
        }

        LinearLayout buttons = (LinearLayout) mRoot.findViewById(R.id.buttons);
        // Tablets lay the buttons side by side, other devices stack them.
        buttons.setOrientation(ProfileEntity.isTablet ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        switch (actionType) {
            case APPROVE_TYPE:
                buttons.addView(createButton(R.string.approve, R.color.green_btn_color,
                        R.color.green_btn_color_press, getOnClickListener()));
                break;
            case REJECT_TYPE:
                buttons.addView(createButton(R.string.reject, R.color.red_btn_color,
                        R.color.red_btn_color_press, getOnClickListener()));
                // Rejects replace the comment hint; the listener then refuses an empty comment.
                commentsTextView.setHint(R.string.comment_r);
                break;
            case SUBMIT_TYPE:
                buttons.addView(createButton(R.string.submit, R.color.blue_btn_color,
                        R.color.blue_btn_color_press, getOnClickListener()));
                break;
            case REMOVE_TYPE:
                buttons.addView(createButton(R.string.remove, R.color.red_btn_color,
                        R.color.red_btn_color_press, getOnClickListener()));
                break;
            case SEND_TASK_REMINDER_TYPE:
                buttons.addView(createButton(R.string.send_now, R.color.blue_btn_color,
                        R.color.blue_btn_color_press, getOnClickListener()));
                break;
            case REVIEW_TYPE:
                // Review shows approve and decline buttons whose listeners are built for
                // APPROVE_TYPE and REJECT_TYPE instead of REVIEW_TYPE. A single task or task list
                // shows each button only if it allows that action.
                if (taskEntity != null) {
                    if (taskEntity.isCanApprove()) {
                        buttons.addView(createButton(R.string.approve, R.color.green_btn_color,
                                R.color.green_btn_color_press, getOnClickListener(APPROVE_TYPE)));
                    }
                    if (taskEntity.isCanReject()) {
                        buttons.addView(createButton(R.string.decline, R.color.red_btn_color,
                                R.color.red_btn_color_press, getOnClickListener(REJECT_TYPE)));
                    }
                } else if (taskListEntity != null) {
                    if (taskListEntity.isCanApprove()) {
                        buttons.addView(createButton(R.string.approve, R.color.green_btn_color,
                                R.color.green_btn_color_press, getOnClickListener(APPROVE_TYPE)));
                    }
                    if (taskListEntity.isCanReject()) {
                        buttons.addView(createButton(R.string.decline, R.color.red_btn_color,
                                R.color.red_btn_color_press, getOnClickListener(REJECT_TYPE)));
                    }
                } else if (tasks != null) {
                    // A batch always gets both buttons here; the check after this switch removes
                    // them again when no task in the batch allows the action.
                    buttons.addView(createButton(R.string.approve, R.color.green_btn_color,
                            R.color.green_btn_color_press, getOnClickListener(APPROVE_TYPE)));
                    buttons.addView(createButton(R.string.decline, R.color.red_btn_color,
                            R.color.red_btn_color_press, getOnClickListener(REJECT_TYPE)));
                }
                break;
            case MARK_COMPLETE_TYPE:
                // A batch (taskEntity null) labels the button Complete, a single task labels it
                // Submit.
                buttons.addView(
                        createButton(taskEntity== null ? R.string.complete : R.string.submit, R.color.blue_btn_color,
                                R.color.blue_btn_color_press, getOnClickListener()));
                break;
            case MARK_INCOMPLETE_TYPE:
                buttons.addView(createButton(R.string.submit, R.color.blue_btn_color,
                        R.color.blue_btn_color_press, getOnClickListener()));
                break;
            case REMOVE_APPROVAL_TYPE:
                buttons.addView(createButton(R.string.remove, R.color.blue_btn_color,
                        R.color.blue_btn_color_press, getOnClickListener()));
                break;
            case REMOVE_DOCUMENT_FROM_TASK_TYPE:
                buttons.addView(createButton(R.string.remove, R.color.red_btn_color,
                        R.color.red_btn_color_press, getOnClickListener()));
                break;
            case REMOVE_TASK_TYPE:
                buttons.addView(createButton(R.string.delete, R.color.red_btn_color,
                        R.color.red_btn_color_press, getOnClickListener()));
                break;
        }
        // For a batch where no task allows the action, all action buttons are removed before
        // Cancel is added, so Cancel is left alone. This relies on fillTaskDocView having already
        // set tasksCanDoActions.
        if (tasks != null && !tasksCanDoActions) {
            buttons.removeAllViews();
        }
        // Cancel is always added last, after any removal above, so it is never lost.
        buttons.addView(createButton(R.string.cancel, R.color.gray_btn_color,
                R.color.gray_btn_color_press, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Helper.hideKeyboard(getActivity(), getView());
                        getDialog().dismiss();
                    }
                }));

        // When Cancel or a single action button is the only child, its width is fixed to
        // btn_width. Each added child is a LinearLayout holding an FButton, hence the two
        // getChildAt calls.
        if (buttons.getChildCount() == 1) {
            FButton button = (FButton) ((LinearLayout) buttons.getChildAt(0)).getChildAt(0);
            ViewGroup.LayoutParams params = button.getLayoutParams();
            params.width = ProfileEntity.getContext().getResources().getDimensionPixelSize(R.dimen.btn_width);
            button.setLayoutParams(params);
        }
        return parentView;
    }

    /**
     * Fills the summary panel for a single task or a task document. When neither is set it
     * switches to the bulk list: it hides the single-object panel, shows the list's parent,
     * decides tasksCanDoActions and installs a TaskBulkAdapter with an item-click handler.
     */
    private void fillTaskDocView(View mRoot, View docView, boolean showDocument) {
        docView.setVisibility(View.VISIBLE);
        ImageView docIcon = (ImageView) mRoot.findViewById(R.id.doc_icon);
        ImageView statusIcon = (ImageView) mRoot.findViewById(R.id.status_icon);
        TextView documentName = (TextView) mRoot.findViewById(R.id.document_name);
        TextView documentPlaceholder = (TextView) mRoot.findViewById(R.id.document_placeholder);
        TextView taskListName = (TextView) mRoot.findViewById(R.id.document_tasklist_name);
        if (taskEntity != null) {
            docIcon.setImageResource(taskEntity.getTaskListIcon());
            statusIcon.setImageResource(taskEntity.getStatusIcon());
            documentName.setText(taskEntity.getItemText());
            documentPlaceholder.setVisibility(View.GONE);
            // The task list name is looked up in storage by the task's list id, not read from the
            // task itself.
            taskListName.setText(getTaskListName(taskEntity));
        } else if (taskDocumentEntity != null) {
            docIcon.setImageResource(DocumentHelper.getDrawableRes(taskDocumentEntity.getDocumentName()));
            documentName.setText(taskDocumentEntity.getDocumentName());
            // Only the document form fills the placeholder; the task form hides it.
            documentPlaceholder.setText(taskDocumentEntity.getDocumentPlaceholderText());
            taskListName.setText(getTaskListName(taskDocumentEntity.getTaskEntity()));
        } else {
            mRoot.findViewById(R.id.single_object_info).setVisibility(View.GONE);
            docView.setVisibility(View.GONE);
            ((View) tasksListView.getParent()).setVisibility(View.VISIBLE);

            // The adapter's list stays empty when no task allows the action, so only the
            // explanation text shows. Otherwise it receives the whole batch, including tasks that
            // cannot take the action, and getTaskIds filters them later.
            ArrayListEntity<TaskEntity> tasksList = new ArrayListEntity<>();
            // One matching task is enough, so the loop stops at the first match.
            for (TaskEntity taskEntity : tasks) {
                if (taskEntity.canDoAction(actionType)) {
                    tasksCanDoActions = true;
                    break;
                }
            }
            if (!tasksCanDoActions) {
                commentsTextView.setVisibility(View.GONE);
                instructionView.setVisibility(View.VISIBLE);
                instructionView.setText(getInstructionTextNoTasksForAction(actionType));
            } else {
                tasksList.addAll(tasks);
            }
            // The adapter calls this back with a task; when its list has become empty the dialog
            // closes, otherwise the rows are redrawn.
            taskBulkAdapter = new TaskBulkAdapter(getActivity(), transactionDataStorage, tasksList, actionType,
                    new OnCallBackImpl<TaskEntity>() {
                        @Override
                        public void onCallBack(TaskEntity taskT) {
                            if (taskBulkAdapter.getTaskEntities().size() == 0) {
                                dismiss();
                            } else {
                                taskBulkAdapter.notifyDataSetChanged();
                            }
                        }
                    });

            tasksListView.setAdapter(taskBulkAdapter);
            tasksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions count the header row, so it is subtracted: a tap on position 3
                    // with one header marks adapter item 2.
                    taskBulkAdapter.setDeleteButtonPosition(position - tasksListView.getHeaderViewsCount());
                    taskBulkAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private String getTaskListName(TaskEntity taskEntity) {
        // Resolves the task's list in the shared storage to get its current name.
        return transactionDataStorage.getTaskListById(taskEntity.getTaskListId()).getTaskListName();
    }

    private View.OnClickListener getOnClickListener() {
        // Uses the dialog's own action type; review buttons call the overload with an explicit
        // type instead.
        return getOnClickListener(actionType);
    }

    /**
     * Builds the click listener for actionTypeT on the current dialogType, pairing each action
     * with a server command and a callback that updates state and dismisses. actionTypeT can
     * differ from the actionType field, as review buttons pass APPROVE_TYPE or REJECT_TYPE. A
     * dialogType outside the four constants yields null.
     */
    private View.OnClickListener getOnClickListener(final int actionTypeT) {
        View.OnClickListener listener = null;
        switch (dialogType) {
            case ROOM: {
                final OnCallBackImpl<RoomArrayList> onCallBackT = new OnCallBackImpl<RoomArrayList>() {
                    @Override
                    public void onCallBack(RoomArrayList roomArrayList) {
                        // Only a submit shows a confirmation message; every room action then
                        // forwards the first room of the result to the caller.
                        if (actionTypeT == SUBMIT_TYPE) {
                            DialogUtils.create(getActivity(), R.string.empty, R.string.room_submitted).show();
                        }
                        onCallBack.onCallBack(roomArrayList.get(0));
                        Helper.hideKeyboard(getActivity(), getView());
                        // getDialog is checked because the callback may arrive after the dialog is
                        // gone.
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                    }
                };
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (actionTypeT) {
                            case APPROVE_TYPE:
                                // Approving a room sends CloseRoomCommand with the typed comment,
                                // which may be empty.
                                new CommonCommandTask<>(
                                        new CloseRoomCommand(roomEntity, commentsTextView.getText().toString()),
                                        onCallBackT)
                                        .execute();
                                break;
                            case REJECT_TYPE:
                                String comment = commentsTextView.getText().toString();
                                // Rejecting needs a comment; an empty one shows a validation
                                // message and sends nothing.
                                if (StringUtils.isEmpty(comment)) {
                                    DialogUtils.create(getActivity(), R.string.validation_message,
                                            R.string.comment_required).show();
                                } else {
                                    new CommonCommandTask<RoomArrayList>(
                                            new RejectRoomClosingCommand(roomEntity, comment), onCallBackT).execute();
                                }
                                break;
                            case SUBMIT_TYPE:
                                // No tag means no status was picked from the popup, so the submit
                                // is blocked.
                                if (submitStatus.getTag() == null) {
                                    DialogUtils.create(getActivity(), R.string.validation_message,
                                            R.string.submit_status_required).show();
                                } else {
                                    new CommonCommandTask<>(
                                            new SubmitRoomForReviewCommand(roomEntity,
                                                    commentsTextView.getText().toString(),
                                                    ((ConfigProperty) submitStatus.getTag()).getId()),
                                            onCallBackT).execute();
                                }
                                break;
                        }
                    }
                };
                break;
            }
            case TASK: {
                final OnCallBackImpl<ArrayListEntity<TaskListEntity>> onCallBackT
                        = new OnCallBackImpl<ArrayListEntity<TaskListEntity>>() {
                    @Override
                    public void onCallBack(ArrayListEntity<TaskListEntity> taskListEntities) {
                        // The server returns the updated task list first. It is merged into the
                        // stored list, and the task is merged with its new state, or removed from
                        // the stored list when the server's list no longer contains it, as after a
                        // task removal.
                        TaskListEntity newTaskListEntity = taskListEntities.get(0);
                        TaskEntity newTaskEntity = newTaskListEntity.getTaskById(taskEntity.getTaskId());
                        TaskListEntity taskListEntity = transactionDataStorage.getTaskListById(taskEntity.getTaskListId());
                        Helper.mergeObject(taskListEntity, newTaskListEntity);
                        if (newTaskEntity != null) {
                            taskEntity.merge(newTaskEntity);
                        } else {
                            taskListEntity.getTasks().remove(taskEntity);
                        }
                        onCallBack.onCallBack(taskListEntities);
                        Helper.hideKeyboard(getActivity(), getView());
                        dismiss();
                    }
                };
                // Bulk commands return a RootEntity that is not read; the caller is just told to
                // refresh through the no-argument callback.
                final OnCallBackImpl<RootEntity> rootCallBack = new OnCallBackImpl<RootEntity>() {

                    @Override
                    public void onCallBack(RootEntity rootEntity) {
                        if (onCallBack != null) {
                            onCallBack.onCallBack();
                        }
                        Helper.hideKeyboard(getActivity(), getView());
                        dismiss();
                    }

                };
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Read once, so every action in this listener sends the same text.
                        String comment = commentsTextView.getText().toString();

                        switch (actionTypeT) {
                            case APPROVE_TYPE:
                                Helper.hideKeyboard(getActivity(), view);
                                if (taskEntity != null) {
                                    new CommonCommandTask<>(
                                            new ApproveTaskCommand(taskEntity.getTaskId(), comment),
                                            onCallBackT).execute();
                                } else {
                                    // Bulk path: the ids come from the adapter, filtered by the
                                    // current action, and nothing is sent when no id is left.
                                    String ids = getTaskIds();
                                    if (!StringUtils.isEmpty(ids)) {
                                        new TasksBulkActionsCommand(new ApproveTasksCommand(ids, comment), rootCallBack).execute();
                                    }
                                }
                                break;
                            case REJECT_TYPE:
                                if (StringUtils.isEmpty(comment)) {
                                    DialogUtils.create(getActivity(), R.string.validation_message,
                                            R.string.comment_required).show();
                                } else {
                                    Helper.hideKeyboard(getActivity(), view);
                                    if (taskEntity != null) {
                                        new CommonCommandTask<>(
                                                new RejectTaskCommand(taskEntity.getTaskId(), comment),
                                                onCallBackT).execute();
                                    } else {
                                        String ids = getTaskIds();
                                        if (!StringUtils.isEmpty(ids)) {
                                            new TasksBulkActionsCommand(new RejectTasksCommand(ids, comment), rootCallBack).execute();
                                        }
                                    }
                                }
                                break;
                            case MARK_COMPLETE_TYPE:
                                Helper.hideKeyboard(getActivity(), view);
                                if (taskEntity != null) {
                                    new CommonCommandTask<>(
                                            new SetTaskCompletionStatusCommand(taskEntity.getTaskId(), true, comment),
                                            onCallBackT).execute();
                                } else {
                                    String ids = getTaskIds();
                                    if (!StringUtils.isEmpty(ids)) {
                                        new TasksBulkActionsCommand(new CompleteTasksCommand(ids, comment), rootCallBack).execute();
                                    }
                                }
                                break;
                            case MARK_INCOMPLETE_TYPE:
                                // These two actions only have a single-task form, built from
                                // taskEntity.
                                new CommonCommandTask<>(
                                        new SetTaskCompletionStatusCommand(taskEntity.getTaskId(), false, comment),
                                        onCallBackT).execute();
                                break;
                            case REMOVE_APPROVAL_TYPE:
                                new CommonCommandTask<>(
                                        new RemoveTaskApprovalStatusCommand(taskEntity.getTaskId(), comment),
                                        onCallBackT).execute();
                                break;
                            case SEND_TASK_REMINDER_TYPE:
                                String taskIds = getTaskIds();
                                // Nothing is sent when there is neither a single task nor any
                                // eligible id in the batch.
                                if (taskEntity == null && StringUtils.isEmpty(taskIds)) {
                                    break;
                                }
                                // A single task sends its own id and a batch sends the joined id
                                // list; the other argument is null.
                                new TasksBulkActionsCommand(new SendTaskRemindersCommand(
                                        taskEntity == null ? null : taskEntity.getTaskId(),
                                        taskBulkAdapter == null ? null : taskIds),
                                        new OnCallBackImpl() {
                                            @Override
                                            public void onCallBack(Object object) {
                                                // The reminder result is ignored and handled as a
                                                // bulk refresh with a null root entity.
                                                rootCallBack.onCallBack(null);
                                            }
                                        }).execute();
                                break;
                            case REMOVE_TASK_TYPE:
                                if (taskEntity != null) {
                                    new CommonCommandTask<>(
                                            new RemoveTaskCommand(taskEntity.getTaskId()),
                                            onCallBackT).execute();
                                } else {
                                    String ids = getTaskIds();
                                    if (!StringUtils.isEmpty(ids)) {
                                        // Bulk removal also passes the comment, which stays empty
                                        // here because onCreateView hides the comment box for this
                                        // action.
                                        new TasksBulkActionsCommand(new RemoveTasksCommand(ids, comment), rootCallBack).execute();
                                    }
                                }
                                break;
                        }
                    }
                };
                break;
            }
            case TASKLIST: {
                final OnCallBackImpl<ArrayListEntity<TaskListEntity>> approveRejectSubmitCallback
                        = new OnCallBackImpl<ArrayListEntity<TaskListEntity>>() {
                    @Override
                    public void onCallBack(ArrayListEntity<TaskListEntity> taskListEntities) {
                        // The stored task list is merged only when the server returned at least
                        // one list, but the caller is notified either way.
                        if (taskListEntities.size() > 0) {
                            Helper.mergeObject(taskListEntity, taskListEntities.get(0));
                        }
                        onCallBack.onCallBack(taskListEntities);
                        Helper.hideKeyboard(getActivity(), getView());
                        dismiss();
                    }
                };
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (actionTypeT) {
                            case APPROVE_TYPE:
                                new CommonCommandTask<>(new ApproveTaskListCommand(
                                        taskListEntity.getTaskListId(),
                                        commentsTextView.getText().toString()),
                                        approveRejectSubmitCallback).execute();
                                break;
                            case REJECT_TYPE:
                                String comment = commentsTextView.getText().toString();
                                if (StringUtils.isEmpty(comment)) {
                                    DialogUtils.create(getActivity(), R.string.validation_message,
                                            R.string.comment_required).show();
                                } else {
                                    new CommonCommandTask<>(new RejectTaskListCommand(taskListEntity.getTaskListId(),
                                            comment),
                                            approveRejectSubmitCallback).execute();
                                }
                                break;
                            case SUBMIT_TYPE:
                                // Reuses the comment variable declared in the REJECT case, since
                                // both cases share the switch scope.
                                comment = commentsTextView.getText().toString();
                                new CommonCommandTask<>(
                                        new SubmitTaskListForReviewCommand(taskListEntity.getTaskListId(), comment),
                                        approveRejectSubmitCallback).execute();
                                break;
                            case REMOVE_TYPE:
                                new CommonCommandTask<>(
                                        new RemoveTaskListFromRoomCommand(taskListEntity.getTaskListId()),
                                        new OnCallBackImpl() {
                                            @Override
                                            public void onCallBack(Object object) {
                                                // Removal has no list to merge, so the caller gets
                                                // null.
                                                onCallBack.onCallBack(null);
                                                Helper.hideKeyboard(getActivity(), getView());
                                                dismiss();
                                            }
                                        }).execute();
                                break;
                        }
                    }
                };
                break;
            }
            case TASK_DOCUMENT: {
                final OnCallBackImpl<ArrayListEntity<TaskListEntity>> onCallBackT
                        = new OnCallBackImpl<ArrayListEntity<TaskListEntity>>() {
                    @Override
                    public void onCallBack(ArrayListEntity<TaskListEntity> taskListEntities) {
                        // The returned list is merged into the stored list of the document's task,
                        // and that task is merged with its new state before the caller is
                        // notified.
                        TaskListEntity taskListEntity = taskListEntities.get(0);
                        TaskEntity taskEntityNew = taskListEntity.getTaskById(taskDocumentEntity.getTaskEntity().getTaskId());
                        Helper.mergeObject(transactionDataStorage.getTaskListById(taskDocumentEntity.getTaskEntity().getTaskListId()), taskListEntity);
                        taskDocumentEntity.getTaskEntity().merge(taskEntityNew);
                        onCallBack.onCallBack(taskListEntities);
                        Helper.hideKeyboard(getActivity(), getView());
                        dismiss();
                    }
                };
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (actionTypeT) {
                            case REMOVE_DOCUMENT_FROM_TASK_TYPE:
                                new CommonCommandTask<ArrayListEntity<TaskListEntity>>(
                                        new RemoveDocumentFromTaskCommand(taskDocumentEntity.getTaskDocumentId(),
                                                taskDocumentEntity.getTaskEntity().getTaskListId()),
                                        onCallBackT).execute();
                                break;
                        }
                    }
                };
                break;
            }
        }
        return listener;
    }

    /**
     * Joins the ids of the adapter's tasks that allow the dialog's actionType field with commas;
     * for ids 5, 7 and 9 where 7 is not allowed, "5,9," is built and the trailing comma is cut to
     * "5,9". No adapter gives null, and no allowed task gives an empty string.
     */
    private String getTaskIds() {
        if (taskBulkAdapter == null) {
            return null;
        }
        String ids = "";
        for (TaskEntity taskEntityT : taskBulkAdapter.getTaskEntities()) {
            // The filter uses the field, not the listener's action type, so on a review dialog
            // approve and decline send the same ids.
            if (taskEntityT.canDoAction(actionType)) {
                ids += taskEntityT.getTaskId() + ",";
            }
        }
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }

    /**
     * Picks the message shown when no task in a batch allows the action; any other action type
     * falls back to R.string.empty.
     */
    private int getInstructionTextNoTasksForAction(int actionType) {
        int resource;
        switch (actionType) {
            case REVIEW_TYPE:
                resource = R.string.tasks_review_no_action;
                break;
            case MARK_COMPLETE_TYPE:
                resource = R.string.tasks_complete_no_action;
                break;
            case REMOVE_TASK_TYPE:
                resource = R.string.tasks_remove_no_action;
                break;
            case SEND_TASK_REMINDER_TYPE:
                resource = R.string.tasks_send_reminder_no_action;
                break;
            default:
                resource = R.string.empty;
        }
        return resource;
    }

    /**
     * Runs a bulk task command and handles partial failure: a BulkActionError is kept on the
     * dialog instead of being reported in the normal way, and the outcome is handled in
     * onCancelled.
     */
    public class TasksBulkActionsCommand extends CommonCommandTask<RootEntity> {

        public TasksBulkActionsCommand(CommonCommand<RootEntity> commonCommand, OnCallBackImpl onCallBack) {
            super(commonCommand, onCallBack);
        }

        @Override
        protected void overrideError(Entity entity) {
            // Only bulk errors are captured and marked handled; any other error code is left
            // untouched.
            if (entity.getErrorMessage().getCode() == ErrorCode.BulkActionError) {
                ApproveRejectSubmitDialog.this.errorMessage = entity.getErrorMessage();
                entity.getErrorMessage().setHandled(true);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (ApproveRejectSubmitDialog.this.errorMessage.getCode() == ErrorCode.BulkActionError) {
                ArrayListEntity<TaskEntity> tasks2 = new ArrayListEntity<>();
                tasks2.addAll(taskBulkAdapter.getTaskEntities());
                for (ErrorDetailEntity errorDetailEntity : ApproveRejectSubmitDialog.this.errorMessage.getErrorDetailEntities()) {
                    // Failed tasks are looked up by error id in the dialog's tasks batch, and that
                    // object is then removed from the copy.
                    TaskEntity taskEntityT = TaskEntity.findById(tasks, errorDetailEntity.getId());
                    tasks2.remove(taskEntityT);
                    SimpleDialog dialog = new SimpleDialog(getActivity(), taskEntityT.getItemText(),
                            errorDetailEntity.getMessage(), true, false, null);
                    dialog.show();
                }
                // drop the tasks that succeeded, keep the failed ones in the list
                taskBulkAdapter.getTaskEntities().removeAll(tasks2);
                taskBulkAdapter.notifyDataSetChanged();
                // The error is cleared so a later bulk run starts from an empty ErrorMessage.
                ApproveRejectSubmitDialog.this.errorMessage = new ErrorMessage();
                // The caller is notified only if at least one task succeeded; if all failed,
                // tasks2 is empty and no callback runs.
                if (tasks2.size() != 0 ) {
                    ApproveRejectSubmitDialog.this.onCallBack.onCallBack();
                }
            } else {
                // Without a bulk error the caller is notified whenever a callback was given.
                if (ApproveRejectSubmitDialog.this.onCallBack != null) {
                    ApproveRejectSubmitDialog.this.onCallBack.onCallBack();
                }
            }
        }

    }
}
