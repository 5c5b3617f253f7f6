/*
 * Lets the user pick one editable task list, then hands off to the task editor. Only lists whose
 * isCanModify is true are shown, and tapping a row marks it as the single choice inside the
 * adapter. The Next button first checks that a choice exists, then dismisses this dialog. It then
 * opens UpdateTaskDialog in insert mode with a fresh TaskEntity bound to that list, passing on the
 * same storage and callback.
 */
package com.draderio.dialog;

import android.os.Bundle;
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
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.DialogUtils;

/**
 *  Dialog to select a tasklist to which to add a task item
 */
public class AddTaskDialog extends SimpleDialogFragment {
    public static String TAG = AddTaskDialog.class.getSimpleName();
    private View mRoot;
    /**
     * Every list the caller has. It must be non-null, since onCreateView iterates over it.
     */
    private ArrayListEntity<TaskListEntity> taskLists;
    ListView listView;
    TaskListAdapter taskListAdapter;
    String roomId;
    /**
     * Not read here; it is only forwarded to UpdateTaskDialog.
     */
    private TransactionDataStorage transactionDataStorage;

    public static AddTaskDialog newInstance(TransactionDataStorage transactionDataStorage,ArrayListEntity<TaskListEntity> taskLists,OnCallBackImpl onCallBack) {
        AddTaskDialog dialog = new AddTaskDialog();
        // The right-hand okButton is labelled "next" and moves on to the task dialog rather than
        // finishing the flow here.
        dialog.init(R.string.cancel, R.string.next,R.string.select_task_list,onCallBack);
        dialog.taskLists=taskLists;
        dialog.transactionDataStorage=transactionDataStorage;
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(R.layout.dlg_add_task_list, dialogContent);

        TextView instructionalText=(TextView)mRoot.findViewById(R.id.instructional_text);
        instructionalText.setText(R.string.select_task_list_to_add_to);

        listView = (ListView) mRoot.findViewById(R.id.tasks_list);
        ArrayListEntity<TaskListEntity> canAddTaskLists=new ArrayListEntity<TaskListEntity>();

        // Read-only lists are dropped, so if none are editable the list is empty and Next always
        // shows the validation message.
        for(TaskListEntity taskListEntity:taskLists){
            if (taskListEntity.isCanModify()){
                canAddTaskLists.add(taskListEntity);
            }
        }
        taskListAdapter = new TaskListAdapter(getActivity(), canAddTaskLists);
        listView.setAdapter(taskListAdapter);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is tracked by the adapter, not by the ListView's own checked
                // state, and the Next handler reads it from the adapter.
                taskListAdapter.singleCheckClickItem(position);
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (taskListAdapter.getSelectedTaskListEntities().size()==0){
                    DialogUtils.create(getActivity(),R.string.validation_message,R.string.select_tasklist_to_continue).show();
                    return;
                }
                dismiss();

                TaskEntity taskEntity=new TaskEntity();
                // Only the first selected list is used. The new task carries nothing but that list
                // id when it is handed on.
                taskEntity.setTaskListId(taskListAdapter.getSelectedTaskListEntities().get(0).getTaskListId());
                // This dialog never calls onCallBack itself; it passes the callback on to
                // UpdateTaskDialog.
                UpdateTaskDialog.newInstance(transactionDataStorage,taskEntity,UpdateTaskDialog.INSERT_MODE,onCallBack)
                        .show(getFragmentManager(),UpdateTaskDialog.TAG);

            }
        });

        return parentView;
    }
}
