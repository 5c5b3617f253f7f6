/*
 * Shows one task of a transaction room and lets the user change it through dialogs and server
 * commands, with the task's activity feed shown beside or over the details. newInstance supplies
 * the shared TransactionDataStorage, the TaskEntity and a callback to the task list screen.
 * onCreateView binds the views, wires the action buttons, embeds a TaskActivityFragment and calls
 * updateTaskInfo, which rebuilds every section from taskEntity. Most actions take the same path: a
 * dialog or command finishes, a TASK_CHANGED broadcast goes out, the task is merged or redrawn,
 * and the callback asks the list screen to refresh. Activity entries go into one activityList that
 * the activity fragments also hold, and pane visibility follows the tablet flag and the screen
 * orientation.
 */
package com.draderio.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.UserData;
import com.draderio.core.api.GetTaskActivityCommand;
import com.draderio.core.api.GetTaskCommand;
import com.draderio.core.api.GetTaskListCommand;
import com.draderio.core.api.RemoveTaskDocumentCommand;
import com.draderio.core.api.RemoveTaskReminderCommand;
import com.draderio.core.entity.ActivityArrayList;
import com.draderio.core.entity.ActivityList;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.DocTaskEntity;
import com.draderio.core.entity.DocumentArrayList;
import com.draderio.core.entity.DocumentEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.ReminderEntity;
import com.draderio.core.entity.RoomStatus;
import com.draderio.core.entity.TaskDocumentEntity;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.entity.UserType;
import com.draderio.core.entity.WorkerEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.dialog.AddAssociatedDocumentDialog;
import com.draderio.dialog.AddTaskReminderDialog;
import com.draderio.dialog.ApproveRejectSubmitDialog;
import com.draderio.dialog.AssignDocumentDialog;
import com.draderio.dialog.TaskWorkerDialog;
import com.draderio.dialog.UpdateTaskDialog;
import com.draderio.helper.BroadcastHelper;
import com.draderio.helper.DocumentHelper;
import com.draderio.helper.FragmentHelper;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;
import com.draderio.helper.SideHelper;
import com.draderio.widget.CheckBoxYesNo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TaskFragment extends BaseFragment {

    /**
     * Used as the back stack name when a document is opened, and as the tag FragmentHelper is
     * asked to remove in that same transaction; it is public, static and not final, so any code
     * can reassign it.
     */
    public static String TAG = TaskFragment.class.getSimpleName();

    private TextView dueDate;
    private CheckBoxYesNo requiresApproval;
    private CheckBoxYesNo agentCanEdit;
    private CheckBoxYesNo agentCanDelete;
    private Button backButton;
    private Button backButtonDetails;
    private LayoutInflater inflater;
    private LinearLayout taskUsers;
    private TextView description;
    private LinearLayout reminders;
    private LinearLayout taskDocs;
    private TextView taskNameTextView;
    private TextView taskName2TextView;
    private TextView taskNameDetailsTextView;
    private TextView taskOwner;
    private ImageView taskIcon;
    private ImageView taskStatus;
    private TextView taskStatusText;
    /**
     * Details pane; hidden on phones in onCreateView, then shown or hidden by processOrientation
     * according to orientation.
     */
    private View taskDetailsFragment;
    private View taskMainFragment;
    private View taskSeparator;
    private View taskActivityButton;
    private View taskCompleteButton;
    private View taskInCompleteButton;
    private View taskReviewButton;
    private View taskRemoveApprovalButton;
    private View taskRemindButton;
    private View taskDeleteButton;

    /**
     * The task on screen; it is updated in place by merge after server replies, so every draw
     * method reads the current state from this one object, and the delete handler removes this
     * same reference from the storage's task list.
     */
    private TaskEntity taskEntity;


    /**
     * Package-private and set only by newInstance; it supplies the room, the task lists and the
     * cached documents and people lists used by the handlers below.
     */
    TransactionDataStorage transactionDataStorage;

    /**
     * Callback to the task list screen; it receives TransactionTasksFragment.REFRESH_TASKS or
     * REFRESH_TASKS_CLEAR_DOCUMENTS after a change made here.
     */
    private OnCallBackImpl transactionTasksCallback;

    /**
     * Created once per fragment and never replaced; getTaskActivity clears and refills it, so the
     * TaskActivityFragment instances that were handed this reference keep showing the current
     * entries.
     */
    private ActivityList activityList = new ActivityArrayList();

    /**
     * Must be used instead of the constructor, because onCreateView and every handler dereference
     * taskEntity and transactionDataStorage without a null check.
     */
    public static TaskFragment newInstance(TransactionDataStorage transactionDataStorage,
                                           TaskEntity taskEntity,
                                           OnCallBackImpl onCallBack) {
        TaskFragment fragment = new TaskFragment();
        fragment.transactionDataStorage = transactionDataStorage;
        fragment.taskEntity = taskEntity;

        fragment.transactionTasksCallback = onCallBack;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Paired with TabsFragment.showMainBar in onDestroyView, so the main bar stays hidden only
        // while this view exists.
        TabsFragment.hideMainBar();

        // Kept because the draw methods run again later from callbacks and need an inflater to
        // build their rows.
        this.inflater = inflater;

        mRoot = inflater.inflate(R.layout.task_layout, container, false);


        taskDetailsFragment = mRoot.findViewById(R.id.task_details);
        taskMainFragment = mRoot.findViewById(R.id.task_main);

        // Inflated on every device but attached only on tablets, at index 0 of the parent of
        // task_details_header, so it sits above that header.
        View header = inflater.inflate(R.layout.task_details_info, container, false);
        if (ProfileEntity.isTablet) {
            ((LinearLayout) taskDetailsFragment.findViewById(R.id.task_details_header).getParent()).addView(header, 0);
        }

        backButtonDetails = (Button) taskDetailsFragment.findViewById(R.id.back_btn);
        backButton = (Button) taskMainFragment.findViewById(R.id.back_btn);

        taskSeparator = mRoot.findViewById(R.id.task_separator);

        taskNameDetailsTextView = (TextView) mRoot.findViewById(R.id.task_name_details);
        taskNameTextView = (TextView) mRoot.findViewById(R.id.task_name);
        taskName2TextView = (TextView) mRoot.findViewById(R.id.task_name2);
        taskIcon = (ImageView) mRoot.findViewById(R.id.task_icon);
        taskStatus = (ImageView) mRoot.findViewById(R.id.task_status);
        taskStatusText = (TextView) mRoot.findViewById(R.id.task_status_text);
        taskOwner = (TextView) mRoot.findViewById(R.id.task_owner);
        description = (TextView) mRoot.findViewById(R.id.task_description);

        dueDate = (TextView) mRoot.findViewById(R.id.task_due_date);

        requiresApproval = (CheckBoxYesNo) mRoot.findViewById(R.id.task_requires_approval);
        agentCanEdit = (CheckBoxYesNo) mRoot.findViewById(R.id.task_agent_can_edit);
        agentCanDelete = (CheckBoxYesNo) mRoot.findViewById(R.id.task_agent_can_delete);

        taskCompleteButton = mRoot.findViewById(R.id.task_complete);
        taskInCompleteButton = mRoot.findViewById(R.id.task_incomplete);
        taskReviewButton = mRoot.findViewById(R.id.task_review);
        taskRemoveApprovalButton = mRoot.findViewById(R.id.task_remove_approval);
        taskRemindButton = mRoot.findViewById(R.id.task_remind);
        taskActivityButton = mRoot.findViewById(R.id.task_activity_btn);
        taskDeleteButton = mRoot.findViewById(R.id.task_delete);

        taskDocs = (LinearLayout) mRoot.findViewById(R.id.task_document);
        taskUsers = (LinearLayout) mRoot.findViewById(R.id.task_worker);
        reminders = (LinearLayout) mRoot.findViewById(R.id.reminders);


        // The edit row is added once, at view creation; updateTaskInfo does not rebuild
        // task_details_layout, so if isCanEdit changes after a merge the row is neither added nor
        // removed until the view is created again.
        if (taskEntity.isCanEdit()) {
            View addView = inflater.inflate(R.layout.add_for_list_textview_cell, null, false);
            TextView addText = (TextView) addView.findViewById(R.id.add);
            addText.setText(R.string.edit_task_details);

            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateTaskDialog.newInstance(transactionDataStorage, taskEntity, UpdateTaskDialog.UPDATE_MODE, new OnCallBackImpl<ArrayListEntity<TaskListEntity>>() {
                        @Override
                        public void onCallBack(ArrayListEntity<TaskListEntity> taskList) {
                            // The dialog returns task lists whose first entry holds the updated
                            // data; that list is merged into the cached list in storage, then the
                            // task with the same id is merged into taskEntity, so both the list
                            // screen and this screen see the change.
                            Helper.mergeObject(transactionDataStorage.getTaskListById(taskEntity.getTaskListId()), taskList.get(0));
                            taskEntity.merge(taskList.get(0).getTaskById(taskEntity.getTaskId()));
                            BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TASK_CHANGED);
                            updateTaskInfo();
                            // Triggers the plain refresh; only actions that can change the
                            // documents pass REFRESH_TASKS_CLEAR_DOCUMENTS.
                            transactionTasksCallback.onCallBack(TransactionTasksFragment.REFRESH_TASKS);
                        }
                    }).show(getFragmentManager(), UpdateTaskDialog.TAG);
                }
            });

            ((LinearLayout) mRoot.findViewById(R.id.task_details_layout)).addView(addView);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStackImmediate();
            }
        });

        // The complete, incomplete, review and remove-approval buttons open the same
        // ApproveRejectSubmitDialog and differ only in the type constant; on success each one
        // broadcasts, redraws and refreshes the list.
        taskCompleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApproveRejectSubmitDialog.newInstance(transactionDataStorage, taskEntity, ApproveRejectSubmitDialog.TASK, ApproveRejectSubmitDialog.MARK_COMPLETE_TYPE, new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TASK_CHANGED);
                        updateTaskInfo();
                        transactionTasksCallback.onCallBack(TransactionTasksFragment.REFRESH_TASKS);
                    }
                }).show(getFragmentManager(), ApproveRejectSubmitDialog.TAG);
            }
        });

        taskInCompleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApproveRejectSubmitDialog.newInstance(transactionDataStorage, taskEntity, ApproveRejectSubmitDialog.TASK, ApproveRejectSubmitDialog.MARK_INCOMPLETE_TYPE, new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TASK_CHANGED);
                        updateTaskInfo();
                        transactionTasksCallback.onCallBack(TransactionTasksFragment.REFRESH_TASKS);
                    }
                }).show(getFragmentManager(), ApproveRejectSubmitDialog.TAG);
            }
        });

        taskReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApproveRejectSubmitDialog.newInstance(transactionDataStorage, taskEntity, ApproveRejectSubmitDialog.TASK, ApproveRejectSubmitDialog.REVIEW_TYPE, new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TASK_CHANGED);
                        updateTaskInfo();
                        transactionTasksCallback.onCallBack(TransactionTasksFragment.REFRESH_TASKS);
                        // Unlike complete and incomplete, the review and remove-approval results
                        // also reset the cached documents list in storage after the list refresh
                        // has been requested.
                        transactionDataStorage.resetDocumentsList();
                    }
                }).show(getFragmentManager(), ApproveRejectSubmitDialog.TAG);
            }
        });

        taskRemoveApprovalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApproveRejectSubmitDialog.newInstance(transactionDataStorage, taskEntity, ApproveRejectSubmitDialog.TASK, ApproveRejectSubmitDialog.REMOVE_APPROVAL_TYPE, new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TASK_CHANGED);
                        updateTaskInfo();
                        transactionTasksCallback.onCallBack(TransactionTasksFragment.REFRESH_TASKS);
                        transactionDataStorage.resetDocumentsList();
                    }
                }).show(getFragmentManager(), ApproveRejectSubmitDialog.TAG);
            }
        });

        taskRemindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes no callback, so sending a reminder triggers no broadcast, redraw or list
                // refresh from this screen.
                ApproveRejectSubmitDialog.newInstance(transactionDataStorage, taskEntity, ApproveRejectSubmitDialog.TASK, ApproveRejectSubmitDialog.SEND_TASK_REMINDER_TYPE, null)
                        .show(getFragmentManager(), ApproveRejectSubmitDialog.TAG);
            }
        });

        taskDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApproveRejectSubmitDialog.newInstance(transactionDataStorage, taskEntity, ApproveRejectSubmitDialog.TASK, ApproveRejectSubmitDialog.REMOVE_TASK_TYPE, new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TASK_CHANGED);

                        // Pops this screen first and then updates storage: the cached documents
                        // are reset only when the deleted task had no document entries, the task
                        // is taken out of the storage task list, and the list is refreshed with
                        // REFRESH_TASKS_CLEAR_DOCUMENTS.
                        getFragmentManager().popBackStackImmediate();
                        if (taskEntity.getDocuments().size() == 0) {
                            transactionDataStorage.resetDocumentsList();
                        }
                        transactionDataStorage.getTasksList().remove(taskEntity);
                        transactionTasksCallback.onCallBack(TransactionTasksFragment.REFRESH_TASKS_CLEAR_DOCUMENTS);
                    }
                }).show(getFragmentManager(), ApproveRejectSubmitDialog.TAG);
            }
        });

        // Single-pane layout for phones, with the activity reached through its button;
        // processOrientation, called at the end of onCreateView, acts on orientation alone and can
        // override this, for example by showing the details pane on a phone in landscape.
        if (ProfileEntity.isTablet == false) {
            taskDetailsFragment.setVisibility(View.GONE);
            taskSeparator.setVisibility(View.GONE);
            taskActivityButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }

        backButtonDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStackImmediate();
            }
        });

        // commit() queues the transaction, so the embedded fragment attaches later on the main
        // thread; getTaskActivity's callback updates TaskActivityFragment.taskActivityAdapter,
        // which is static and shared by every TaskActivityFragment rather than owned by this
        // instance.
        Fragment taskActivityFragment = TaskActivityFragment.newInstance(transactionDataStorage, taskEntity, activityList);
        FragmentManager fm = getFragmentManager();
        fm.beginTransaction().replace(R.id.task_fragment_content, taskActivityFragment, TaskActivityFragment.TAG).commit();

        taskActivityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a second TaskActivityFragment as a dialog with the same list and the
                // static adapter; the tag "closable_dialog" is what processOrientation looks up to
                // dismiss it when the screen turns to landscape.
                TaskActivityFragment taskActivityFragment = TaskActivityFragment.newInstance(transactionDataStorage, taskEntity, activityList, TaskActivityFragment.taskActivityAdapter);
                taskActivityFragment.show(getFragmentManager(), "closable_dialog");
            }
        });


        // Draws every section and starts the activity fetch; processOrientation runs after it, so
        // the final pane visibility follows the current orientation.
        updateTaskInfo();

        processOrientation(getResources().getConfiguration());

        return mRoot;
    }

    /**
     * Runs an asynchronous command with the task id and the room id. The reply's parameter shadows
     * the field, hence TaskFragment.this; the field list is refilled in place rather than
     * replaced, then handed to the static adapter, which is told to redraw.
     */
    private void getTaskActivity() {

        new CommonCommandTask<>(new GetTaskActivityCommand(taskEntity.getTaskId(), transactionDataStorage.getRoomEntity().getId()), new OnCallBackImpl<ActivityList>() {
            @Override
            public void onCallBack(ActivityList activityList) {
                TaskFragment.this.activityList.clear();
                TaskFragment.this.activityList.addAll(activityList);

                TaskActivityFragment.taskActivityAdapter.setActivityEntityList(TaskFragment.this.activityList);
                TaskActivityFragment.taskActivityAdapter.notifyDataSetChanged();
            }
        }).execute();
    }

    /**
     * Single redraw entry point called after every change; each step rebuilds its section from
     * taskEntity. The activity entries come from an asynchronous fetch, so they appear after the
     * other sections.
     */
    private void updateTaskInfo() {
        drawActivity();
        drawTaskDetails();
        taskDocsDraw();
        workersDraw();
        reminderDraw();
        updateButtons();
    }

    private void drawActivity() {
        getTaskActivity();
    }

    private void drawTaskDetails() {
        taskNameDetailsTextView.setText(taskEntity.getItemText());
        taskNameTextView.setText(taskEntity.getItemText());
        taskIcon.setImageResource(taskEntity.getTaskListIcon());
        taskStatus.setImageResource(taskEntity.getStatusIcon());
        // The entity writes its status label into the given view itself rather than returning
        // text.
        taskEntity.setStatusText(taskStatusText);
        taskOwner.setText(taskEntity.getTaskOwner());
        taskName2TextView.setText(taskEntity.getItemText());
        description.setText(taskEntity.getDescription());

        // An empty due date type id blanks the field even if getDueDateText would return
        // something.
        if (StringUtils.isEmpty(taskEntity.getDueDateTypeId())) {
            dueDate.setText("");
        } else {
            dueDate.setText(taskEntity.getDueDateText());
        }

        requiresApproval.setChecked(taskEntity.isRequiresApproval());
        agentCanEdit.setChecked(taskEntity.isAgentCanEdit());
        agentCanDelete.setChecked(taskEntity.isAgentCanRemove());

        // The checkboxes are editable only when the task can be edited and the current user's type
        // is CompanyManager. Within that case, a task on its list's default task list cannot
        // require approval: the box is forced unchecked and disabled, overriding the value set
        // just above even when isRequiresApproval is true.
        if (taskEntity.isCanEdit() && UserData.getInstance().getUser().getUserType() == UserType.CompanyManager) {
            if (transactionDataStorage.getTaskListById(taskEntity.getTaskListId()).isDefault()) {
                requiresApproval.setChecked(false);
                requiresApproval.setEnabled(false);
            } else {
                requiresApproval.setEnabled(true);
            }
            agentCanEdit.setEnabled(true);
            agentCanDelete.setEnabled(true);
        } else {
            requiresApproval.setEnabled(false);
            agentCanEdit.setEnabled(false);
            agentCanDelete.setEnabled(false);
        }
    }

    /**
     * With no document entries, taskDocsDrawData(null) clears the container and adds only the add
     * row (if the task is editable), then a "no required documents" row goes in at index 0 so it
     * sits above the add row.
     */
    private void taskDocsDraw() {
        if (taskEntity.getDocuments().size() == 0) {
            taskDocsDrawData(null);
            View convertView = inflater.inflate(R.layout.task_document_item, null, false);
            ImageView documentIcon = (ImageView) convertView.findViewById(R.id.document_icon);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.document_name);
            View ownerLayout = convertView.findViewById(R.id.owner_layout);

            documentIcon.setVisibility(View.GONE);
            ownerLayout.setVisibility(View.GONE);
            nameTextView.setText(R.string.no_required_documents);
            convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.control_light));

            taskDocs.addView(convertView, 0);
        } else {
            // needDocs becomes true only when storage has no cached documents list and at least
            // one entry links a real document id; for example, one placeholder plus one linked
            // document with no cache gives true, while a cached list always gives false, because
            // placeholders alone do not need the documents.
            boolean needDocs = false;
            if (transactionDataStorage.getDocumentsList() == null) {
                for (final TaskDocumentEntity taskDocumentEntity : taskEntity.getDocuments()) {
                    if (!StringUtils.isEmpty(taskDocumentEntity.getDocumentId())) {
                        needDocs = true;
                        break;
                    }
                }
            }
            // The resolved list is drawn in the callback, so the rows appear only after storage
            // returns the documents.
            transactionDataStorage.getDocumentsList(needDocs, true, new OnCallBackImpl<DocumentArrayList>() {
                @Override
                public void onCallBack(final DocumentArrayList documentArrayList) {
                    taskDocsDrawData(documentArrayList);
                }
            });
        }
    }

    /**
     * Clears the container first because this runs on every redraw; each entry becomes one row,
     * linked documents through fillDocumentInfo and placeholders with the task's document icon and
     * their placeholder text.
     */
    private void taskDocsDrawData(final DocumentArrayList documentArrayList) {
        taskDocs.removeAllViews();

        for (final TaskDocumentEntity taskDocumentEntity : taskEntity.getDocuments()) {
            View convertView = inflater.inflate(R.layout.task_document_item, null, false);
            ImageView documentIcon = (ImageView) convertView.findViewById(R.id.document_icon);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.document_name);

            String documentId = taskDocumentEntity.getDocumentId();
            if (!StringUtils.isEmpty(documentId)) {
                fillDocumentInfo(convertView, taskDocumentEntity, documentArrayList);
            } else {
                documentIcon.setImageResource(taskEntity.getTaskDocumentIcon());
                nameTextView.setText(taskDocumentEntity.getDocumentPlaceholderText());

                // Tapping a placeholder starts the flow that loads documents and offers them for
                // assignment to this slot.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDocsAndAssign(taskDocumentEntity);
                    }
                });

                // A placeholder shows its text as the main name, so the secondary placeholder line
                // is hidden.
                convertView.findViewById(R.id.document_placeholder).setVisibility(View.GONE);
            }

            taskDocs.addView(convertView);

            // Edit and delete buttons get listeners only on editable tasks, and are shown only for
            // placeholders; rows already linked to a document have both hidden.
            if (taskEntity.isCanEdit()) {
                View documentPlaceholderDeleteBtn = convertView.findViewById(R.id.delete_btn);
                View documentPlaceholderEditBtn = convertView.findViewById(R.id.edit_btn);

                documentPlaceholderDeleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the slot by its task document id and task list id, then merges
                        // the returned task (found by id in the first list) into taskEntity;
                        // unlike the edit-task path, the storage task list is not merged here.
                        new CommonCommandTask<>(new RemoveTaskDocumentCommand(taskDocumentEntity.getTaskDocumentId(), taskEntity.getTaskListId()), new OnCallBackImpl<ArrayListEntity<TaskListEntity>>() {
                            @Override
                            public void onCallBack(ArrayListEntity<TaskListEntity> taskListEntities) {
                                BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TASK_CHANGED);
                                taskEntity.merge(taskListEntities.get(0).getTaskById(taskEntity.getTaskId()));
                                updateTaskInfo();
                                transactionTasksCallback.onCallBack(TransactionTasksFragment.REFRESH_TASKS);
                            }
                        }).execute();
                    }
                });

                documentPlaceholderEditBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing the existing entity edits it, while the add row below passes
                        // null to create one. OnCallBackImpl has several onCallBack overloads, and
                        // this handler overrides the no-argument form, so it runs only if the
                        // dialog calls that form.
                        AddAssociatedDocumentDialog.newInstance(taskEntity, taskDocumentEntity, new OnCallBackImpl<String>() {
                            @Override
                            public void onCallBack() {
                                BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TASK_CHANGED);
                                updateTaskInfo();
                                transactionTasksCallback.onCallBack(TransactionTasksFragment.REFRESH_TASKS);
                            }
                        }).show(getFragmentManager(), AddAssociatedDocumentDialog.TAG);
                    }
                });

                if (StringUtils.isEmpty(taskDocumentEntity.getDocumentId())) {
                    documentPlaceholderDeleteBtn.setVisibility(View.VISIBLE);
                    documentPlaceholderEditBtn.setVisibility(View.VISIBLE);
                } else {
                    documentPlaceholderEditBtn.setVisibility(View.GONE);
                    documentPlaceholderDeleteBtn.setVisibility(View.GONE);
                }

            }
        }

        // The add row is appended after all document rows, so it always ends the section.
        if (taskEntity.isCanEdit()) {
            View addView = inflater.inflate(R.layout.add_for_list_textview_cell, null, false);
            TextView addText = (TextView) addView.findViewById(R.id.add);
            addText.setText(R.string.add_associated_document);

            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddAssociatedDocumentDialog.newInstance(taskEntity, null, new OnCallBackImpl<String>() {
                        @Override
                        public void onCallBack() {
                            BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TASK_CHANGED);
                            updateTaskInfo();
                            transactionTasksCallback.onCallBack(TransactionTasksFragment.REFRESH_TASKS);
                        }
                    }).show(getFragmentManager(), AddAssociatedDocumentDialog.TAG);
                }
            });

            taskDocs.addView(addView);
        }
    }

    /**
     * Resolves the linked document by id in the given list; a list without a match yields null,
     * and the row then shows the no-access text and icon and gets no click listener.
     */
    private void fillDocumentInfo(final View view, final TaskDocumentEntity taskDocumentEntity, final DocumentArrayList documentList) {
        final DocumentEntity documentEntity = DocumentEntity.findById(documentList, taskDocumentEntity.getDocumentId());

        TextView ownerTextView = (TextView) view.findViewById(R.id.document_owner);
        ImageView ownerPicture = (ImageView) view.findViewById(R.id.owner_picture);
        ImageView documentIcon = (ImageView) view.findViewById(R.id.document_icon);
        TextView documentPlaceholder = (TextView) view.findViewById(R.id.document_placeholder);
        TextView nameTextView = (TextView) view.findViewById(R.id.document_name);

        documentPlaceholder.setText(taskDocumentEntity.getDocumentPlaceholderText());
        documentPlaceholder.setVisibility(View.VISIBLE);

        // The owner text appears only on tablets and only when the document was found; it shows
        // what documentEntity.getString(2) returns.
        if (ProfileEntity.isTablet == false || documentEntity == null) {
            ownerTextView.setVisibility(View.GONE);
        } else {
            ownerTextView.setText(documentEntity.getString(2));
        }

        if (documentEntity != null) {
            // Stores the resolved document on the task document entry, so later code can reach it
            // from the task.
            taskDocumentEntity.setDocumentEntity(documentEntity);
            nameTextView.setText(documentEntity.getName());
            documentIcon.setImageResource(DocumentHelper.getDrawableRes(documentEntity.getIconType()));

            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    FragmentManager fm = getFragmentManager();
                    // One back-stack transaction removes any open DocumentFragment and this
                    // TaskFragment and adds the document screen to tabs_content; pressing back
                    // reverses all three steps, and this screen rebuilds its view when it returns.
                    FragmentTransaction ft = fm.beginTransaction();

                    ft.addToBackStack(TAG);
                    FragmentHelper.removeFragment(fm, ft, DocumentFragment.TAG);

                    FragmentHelper.removeFragment(fm, ft, TaskFragment.TAG);

                    // The document screen opens on its activity tab, in CLOSE_ROOM_MODE when the
                    // room status is Closed and in ROOM_MODE otherwise.
                    Fragment fragment = DocumentFragment.newInstance(transactionDataStorage, documentEntity, transactionDataStorage.getRoomEntity().getRoomStatus() != RoomStatus.Closed ? DocumentFragment.ROOM_MODE : DocumentFragment.CLOSE_ROOM_MODE, transactionDataStorage.getRoomEntity(), new OnCallBackImpl() {

                        @Override
                        public void onCallBack(int mode) {
                            // When mode is 1 the cached documents are reset first; in every mode
                            // the task is fetched again and the first task of the first returned
                            // list is merged before redrawing.
                            if (mode == 1) {
                                if (transactionDataStorage != null)
                                    transactionDataStorage.resetDocumentsList();
                            }
                            new CommonCommandTask<>(new GetTaskCommand(taskEntity.getTaskId()), new OnCallBackImpl<ArrayListEntity<TaskListEntity>>() {
                                @Override
                                public void onCallBack(ArrayListEntity<TaskListEntity> taskEntities) {
                                    taskEntity.merge(taskEntities.get(0).getTasks().get(0));
                                    updateTaskInfo();
                                    BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TASK_CHANGED);
                                }
                            }).execute();
                        }

                        @Override
                        public void onCallBack(int mode, Object document) {
                            // Only mode 3 is handled here: the document is dropped from the cached
                            // list, then the whole task list is fetched again; the task found by
                            // id is merged into taskEntity and the list into storage, and no
                            // list-screen refresh is requested.
                            if (mode == 3) {

                                BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TASK_CHANGED);

                                // Remove the document from the cached list
                                DocumentArrayList documentArrayList = transactionDataStorage.getDocumentsList();
                                if (documentArrayList != null) {
                                    documentArrayList.remove(documentEntity);
                                }

                                new CommonCommandTask<>(new GetTaskListCommand(taskEntity.getTaskListId()), new OnCallBackImpl<ArrayListEntity<TaskListEntity>>() {

                                    @Override
                                    public void onCallBack(ArrayListEntity<TaskListEntity> taskListEntities) {
                                        TaskListEntity newTaskListEntity = taskListEntities.get(0);
                                        TaskEntity newTaskEntity = TaskEntity.findById(newTaskListEntity.getTasks(), taskEntity.getTaskId());
                                        taskEntity.merge(newTaskEntity);

                                        Helper.mergeObject(transactionDataStorage.getTaskListById(taskEntity.getTaskListId()), newTaskListEntity);
                                        updateTaskInfo();
                                    }
                                }).execute();
                            }
                        }
                    }, DocumentMainFragment.ACTIVITY_TAB);

                    ft.add(R.id.tabs_content, fragment, DocumentFragment.TAG);
                    ft.commit();

                    // Runs right after commit(), before the queued transaction executes, and marks
                    // the document as no longer new.
                    documentEntity.setNew(false);
                }
            });
        } else {
            nameTextView.setText(R.string.no_access_to_asigned_document);
            documentIcon.setImageResource(R.drawable.ico_doc_na_lg);
        }
    }

    /**
     * Rebuilds the people section from taskEntity's workers: each row loads the picture
     * asynchronously with its own progress bar and shows the first name and the last name
     * separated by one space.
     */
    private void workersDraw() {
        taskUsers.removeAllViews();

        for (int i = 0; i < taskEntity.getWorkers().size(); i++) {
            WorkerEntity workerEntity = taskEntity.getWorkers().get(i);

            View convertView = inflater.inflate(R.layout.task_worker_item, null, false);
            ImageView userPicture = (ImageView) convertView.findViewById(R.id.user_picture);
            ImageView userSideImg = (ImageView) convertView.findViewById(R.id.user_side_img);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.user_picture_loading);
            TextView userNameTextView = (TextView) convertView.findViewById(R.id.worker_name);
            TextView responsibilityTextView = (TextView) convertView.findViewById(R.id.responsibility);
            View responsibilityLayout = convertView.findViewById(R.id.responsibility_layout);

            ImageLoaderHelper.displayImage(ImageLoaderHelper.userImageOptions, workerEntity.getPictureUrl(),
                    userPicture, progressBar);
            SideHelper.setSideImage(userSideImg, workerEntity.getSide());

            userNameTextView.setText(String.format("%s %s", workerEntity.getFirstName(),
                    workerEntity.getLastName()));

            taskUsers.addView(convertView);

            // The role is shown only on tablets; on phones its whole layout is hidden.
            if (ProfileEntity.isTablet) {
                responsibilityTextView.setText(workerEntity.getRoleName());
            } else {
                responsibilityLayout.setVisibility(View.GONE);
            }
        }

        if (taskEntity.isCanEdit()) {
            View addView = inflater.inflate(R.layout.add_for_list_textview_cell, null, false);
            TextView addText = (TextView) addView.findViewById(R.id.add);
            addText.setText(R.string.add_edit_people);

            addView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // After the worker dialog finishes, only the people section is redrawn and the
                    // cached people list in storage is reset; the list screen is not asked to
                    // refresh.
                    OnCallBackImpl onDialogCallBack = new OnCallBackImpl() {
                        @Override
                        public void onCallBack(Object object) {
                            BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TASK_CHANGED);
                            workersDraw();
                            transactionDataStorage.resetPeopleList();
                        }
                    };

                    // Reads the people list from storage; the dialog opens only when the list
                    // arrives in this callback.
                    transactionDataStorage.getPeopleList(false, true, new OnCallBackImpl<UserArrayList>() {
                        @Override
                        public void onCallBack(UserArrayList users) {
                            showWorkersDialog(onDialogCallBack, users);
                        }
                    });
                }
            });

            taskUsers.addView(addView);
        }
    }

    /**
     * Only registered users are offered. The dialog has no title and cannot be cancelled by back
     * or an outside tap, so the user leaves it only through its own controls.
     */
    private void showWorkersDialog(OnCallBackImpl onDialogCallBack, UserArrayList users) {
        UserArrayList registeredUsers = new UserArrayList();
        for (UserEntity userEntity : users) {
            if (userEntity.isRegistered()) {
                registeredUsers.add(userEntity);
            }
        }
        TaskWorkerDialog taskWorkerDialog = TaskWorkerDialog.newInstance(taskEntity, registeredUsers, onDialogCallBack);

        taskWorkerDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        taskWorkerDialog.setCancelable(false);

        taskWorkerDialog.show(getFragmentManager(), "dialog");

    }

    /**
     * With no reminders a single "no reminders" row is shown with its date hidden; otherwise the
     * rows are numbered from 1, so the third reminder reads the reminder string followed by " 3".
     */
    private void reminderDraw() {
        reminders.removeAllViews();

        if (taskEntity.getReminders().size() == 0) {
            View convertView = inflater.inflate(R.layout.task_reminder_item, null, false);
            TextView reminderName = (TextView) convertView.findViewById(R.id.reminder_name);

            reminderName.setText(R.string.no_reminders);
            convertView.findViewById(R.id.date_layout).setVisibility(View.GONE);

            reminders.addView(convertView);
        } else {
            for (int i = 0; i < taskEntity.getReminders().size(); i++) {
                final ReminderEntity reminderEntity = taskEntity.getReminders().get(i);

                View convertView = inflater.inflate(R.layout.task_reminder_item, null, false);
                TextView reminderName = (TextView) convertView.findViewById(R.id.reminder_name);
                TextView date = (TextView) convertView.findViewById(R.id.date);

                reminderName.setText(getString(R.string.reminder) + " " + (i + 1));
                date.setText(reminderEntity.getDateText());

                final View deleteReminder = convertView.findViewById(R.id.reminder_delete_btn);
                // The delete button is shown only for editable tasks, though its listener is
                // attached either way.
                deleteReminder.setVisibility(taskEntity.isCanEdit() ? View.VISIBLE : View.GONE);
                deleteReminder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After the server removes the reminder, the same object is removed from
                        // the task's list and only the reminders section is redrawn; no broadcast
                        // is sent.
                        new CommonCommandTask<>(new RemoveTaskReminderCommand(reminderEntity.getTaskReminderId()), new OnCallBackImpl() {
                            @Override
                            public void onCallBack(Object object) {
                                taskEntity.getReminders().remove(reminderEntity);
                                reminderDraw();
                            }
                        }).execute();
                    }
                });
                reminders.addView(convertView);
            }
        }

        if (taskEntity.isCanEdit()) {
            View addView = inflater.inflate(R.layout.add_for_list_textview_cell, null, false);
            TextView addText = (TextView) addView.findViewById(R.id.add);
            addText.setText(R.string.add_edit_reminders);

            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Overrides the no-argument callback form and redraws only the reminders,
                    // expecting the dialog to have updated taskEntity's reminder list.
                    OnCallBackImpl onDialogCallBack = new OnCallBackImpl() {
                        @Override
                        public void onCallBack() {
                            reminderDraw();
                        }
                    };

                    AddTaskReminderDialog.newInstance(taskEntity, onDialogCallBack).show(getFragmentManager(), AddTaskReminderDialog.TAG);
                }
            });

            reminders.addView(addView);
        }
    }

    /**
     * This callback reaches the fragment only when the host activity handles configuration changes
     * itself; otherwise the activity and this view are re-created and onCreateView applies the
     * orientation instead.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        processOrientation(newConfig);
    }

    /**
     * Landscape dismisses the activity dialog and shows the details pane and separator with no
     * back or activity button; portrait does the reverse. Any other orientation value leaves the
     * layout as it is, and the fragment found by the tag is cast to DialogFragment, so only a
     * dialog may use that tag.
     */
    private void processOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DialogFragment dialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag("closable_dialog");
            if (dialogFragment != null) {
                dialogFragment.dismiss();
            }

            taskDetailsFragment.setVisibility(View.VISIBLE);
            taskSeparator.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            taskActivityButton.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            taskDetailsFragment.setVisibility(View.GONE);
            taskSeparator.setVisibility(View.GONE);
            taskActivityButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The refresh flag registered under TransactionDocumentsFragment.TAG decides whether storage
     * reloads the documents, and it is cleared once a list arrives.
     */
    private void getDocsAndAssign(final TaskDocumentEntity taskDocumentEntity) {
        transactionDataStorage.getDocumentsList(UserData.refresherIsNeedRefresh(TransactionDocumentsFragment.TAG), true, new OnCallBackImpl<DocumentArrayList>() {
            @Override
            public void onCallBack(final DocumentArrayList documentArrayList) {
                UserData.refresherClear(TransactionDocumentsFragment.TAG);
                showAssignDocumentsDialog(taskDocumentEntity, documentArrayList);
            }
        });
    }

    /**
     * Only documents that can be assigned to a task list are offered; a DocumentEntity is added to
     * a List<DocTaskEntity>, so it must be a DocTaskEntity.
     */
    private void showAssignDocumentsDialog(TaskDocumentEntity taskDocumentEntity, List<DocumentEntity> documentList) {
        List<DocTaskEntity> docs = new ArrayList<>();
        for (DocumentEntity documentEntity : documentList) {
            if (documentEntity.isCanAssignToTaskList()) {
                docs.add(documentEntity);
            }
        }
        AssignDocumentDialog.newInstance(taskDocumentEntity, docs, transactionDataStorage,
                null, new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object modeObject) {
                        BroadcastHelper.sendMessage(getActivity(), BroadcastHelper.TASK_CHANGED);
                        updateTaskInfo();
                        // A null result from the dialog asks the list screen for
                        // REFRESH_TASKS_CLEAR_DOCUMENTS; any other result asks for the plain
                        // REFRESH_TASKS.
                        transactionTasksCallback.onCallBack(modeObject == null ?
                                TransactionTasksFragment.REFRESH_TASKS_CLEAR_DOCUMENTS :
                                TransactionTasksFragment.REFRESH_TASKS);
                    }
                }).show(getFragmentManager(), AssignDocumentDialog.TAG);
    }

    /**
     * Each action button is shown only when its permission flag on taskEntity allows it; the
     * review button shows when either approving or rejecting is allowed. These flags change after
     * a merge, so this runs at the end of every redraw.
     */
    private void updateButtons() {
        taskCompleteButton.setVisibility(taskEntity.canMarkComplete() ? View.VISIBLE : View.GONE);
        taskInCompleteButton.setVisibility(taskEntity.isCanMarkIncomplete() ? View.VISIBLE : View.GONE);
        taskReviewButton.setVisibility(taskEntity.isCanApprove() || taskEntity.isCanReject() ? View.VISIBLE : View.GONE);
        taskRemoveApprovalButton.setVisibility(taskEntity.isCanRemoveApproval() ? View.VISIBLE : View.GONE);
        taskRemindButton.setVisibility(taskEntity.isCanSendReminder() ? View.VISIBLE : View.GONE);
        taskDeleteButton.setVisibility(taskEntity.isCanRemove() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Shows the main bar again before the view is torn down, undoing the hideMainBar call from
        // onCreateView.
        TabsFragment.showMainBar(getActivity());
        super.onDestroyView();
    }
}
