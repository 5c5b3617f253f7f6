/*
 * Lists task lists the user may remove, submit or review, with the action chosen by a type code,
 * inside the SimpleDialogFragment frame. newInstance sets labels through init and filters the
 * given entities by the permission that matches the type. onCreateView lets the parent build the
 * frame, inflates the list into its content container and replaces the parent's OK listener. OK
 * opens an ApproveRejectSubmitDialog for the first selected entity; when that dialog reports back,
 * the result goes to the refresh callback given to newInstance and this dialog closes. An empty
 * filtered list shows a type-specific message and hides OK instead.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.TaskListAdapter;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.DialogUtils;

public class TaskListDialog extends SimpleDialogFragment {
    public static String TAG = TaskListDialog.class.getSimpleName();
    /**
     * Distinct action codes; only remove, submit and review have branches in this class.
     */
    public static final int SUBMIT_TYPE = 0x1e;
    public static final int APPROVE_TYPE = 0xa;
    public static final int REJECT_TYPE = 0x14;
    public static final int REMOVE_TYPE = 0x28;
    public static final int REVIEW_TYPE = 0x32;
    private ArrayListEntity<TaskListEntity> taskLists;
    ListView listView;
    TaskListAdapter taskListAdapter;
    private TransactionDataStorage transactionDataStorage;
    int type;
    private View mRoot;

    public static TaskListDialog newInstance(TransactionDataStorage transactionDataStorage, ArrayListEntity<TaskListEntity> taskLists, int type, OnCallBackImpl refreshTasksCallback) {
        TaskListDialog dialog = new TaskListDialog();
        // Filters into a new list, leaving the caller's list unmodified.
        dialog.taskLists = new ArrayListEntity<>();
        dialog.transactionDataStorage = transactionDataStorage;
        // Only these three types call init and fill the list; any other type leaves the list empty
        // and no labels set.
        if(type == REMOVE_TYPE){
            dialog.init(Integer.valueOf(R.string.cancel), Integer.valueOf(R.string.remove), Integer.valueOf(R.string.remove_tasklist), refreshTasksCallback);
            for(TaskListEntity taskListEntity : taskLists) {
                if(taskListEntity.isCanRemove()){
                    dialog.taskLists.add(taskListEntity);
                }
            }
        }
        else if(type == SUBMIT_TYPE){
            dialog.init(Integer.valueOf(R.string.cancel), Integer.valueOf(R.string.submit), Integer.valueOf(R.string.submit_tasklist), refreshTasksCallback);
            for(TaskListEntity taskListEntity : taskLists) {
                if(taskListEntity.isCanSubmitForReview()){
                    dialog.taskLists.add(taskListEntity);
                }
            }
        }
        else if(type == REVIEW_TYPE){
            dialog.init(Integer.valueOf(R.string.cancel), Integer.valueOf(R.string.review), Integer.valueOf(R.string.review_tasklist), refreshTasksCallback);
            for(TaskListEntity taskListEntity : taskLists) {


                // Review keeps entities that can be either approved or rejected.
                if(taskListEntity.isCanApprove() || taskListEntity.isCanReject()){
                    dialog.taskLists.add(taskListEntity);
                }
            }
        }
        // Stored for onCreateView, which picks the empty message and the follow-up dialog from it.
        dialog.type = type;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the header, buttons and content container first; dialogContent and
        // okButton are set only after this call.
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // Given a root, inflate attaches the layout to dialogContent and returns that container,
        // so mRoot is dialogContent and the lookups below search inside it.
        mRoot = inflater.inflate(R.layout.dlg_remove_task_list, dialogContent);
        if(taskLists.size() == 0) {
            TextView instructionalText = (TextView) mRoot.findViewById(R.id.instructional_text);
            instructionalText.setVisibility(View.VISIBLE);
            instructionalText.setText(getEmptyListMessage());
            // INVISIBLE rather than GONE keeps the button's slot in the row.
            okButton.setVisibility(View.INVISIBLE);
        } else {
            listView = (ListView) mRoot.findViewById(R.id.tasks_list);
            taskListAdapter = new TaskListAdapter(getActivity(), taskLists);
            listView.setAdapter(taskListAdapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // Row taps update the selection held by the adapter, and OK reads it back through
            // getSelectedTaskListEntities.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                taskListAdapter.singleCheckClickItem(position);
                }
            });

            // Replaces the listener the parent set, so OK here never calls onCallBack directly; it
            // first requires a selection.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (taskListAdapter.getSelectedTaskListEntities().size() == 0) {
                        DialogUtils.create(getActivity(), R.string.validation_message, R.string.select_tasklist_to_continue).show();
                    } else {
                        // Only the first selected entity is passed on, even if several are
                        // selected.
                        ApproveRejectSubmitDialog approveRejectSubmitDialog = null;
                        if (type == REMOVE_TYPE) {
                            approveRejectSubmitDialog = ApproveRejectSubmitDialog.newInstance(transactionDataStorage, taskListAdapter.getSelectedTaskListEntities().get(0), ApproveRejectSubmitDialog.TASKLIST, REMOVE_TYPE,
                                    new OnCallBackImpl() {
                                        @Override
                                        public void onCallBack(Object object) {
                                            // onCallBack here is the parent's field, the refresh
                                            // callback that newInstance handed to init.
                                            onCallBack.onCallBack(object);
                                            dismiss();
                                        }
                                    });
                        } else if (type == SUBMIT_TYPE) {
                            approveRejectSubmitDialog = ApproveRejectSubmitDialog.newInstance(transactionDataStorage, taskListAdapter.getSelectedTaskListEntities().get(0), ApproveRejectSubmitDialog.TASKLIST, SUBMIT_TYPE,
                                    new OnCallBackImpl() {
                                        @Override
                                        public void onCallBack(Object object) {
                                            onCallBack.onCallBack(object);
                                            dismiss();
                                        }
                                    });
                        } else if (type == REVIEW_TYPE) {
                            // Review passes the follow-up dialog's own REVIEW_TYPE constant, while
                            // remove and submit pass this class's codes.
                            approveRejectSubmitDialog = ApproveRejectSubmitDialog.newInstance(transactionDataStorage, taskListAdapter.getSelectedTaskListEntities().get(0), ApproveRejectSubmitDialog.TASKLIST, ApproveRejectSubmitDialog.REVIEW_TYPE,
                                    new OnCallBackImpl() {
                                        @Override
                                        public void onCallBack(Object object) {
                                            onCallBack.onCallBack(object);
                                            dismiss();
                                        }
                                    });
                        }
                        // no title, default theme
                        approveRejectSubmitDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        // Shown through the fragment manager under the tag "dialog"; this dialog
                        // stays open until the follow-up reports back.
                        approveRejectSubmitDialog.show(getFragmentManager(), "dialog");
                    }
                }
            });
        }
        return parentView;
    }

    /**
     * Maps the type to its empty-list message resource; unknown types get the empty string
     * resource.
     */
    private int getEmptyListMessage() {
        int i;
        switch(type) {
            case REMOVE_TYPE:
                i = R.string.empty_remove_tasklist_list;
                break;
            case SUBMIT_TYPE:
                i = R.string.empty_submit_tasklist_list;
                break;
            case REVIEW_TYPE:
                i = R.string.empty_review_tasklist_list;
                break;
            default:
                i = R.string.empty;
        }
        return i;
    }
}
