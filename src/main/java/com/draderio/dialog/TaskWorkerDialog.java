/*
 * Lets the user add, re-role or remove workers on a task, picking from the room's users inside a
 * dialog built on SimpleDialogFragment. A ViewSwitcher holds a people list and a role list.
 * Tapping a person flips to the role list, unless that person is already a worker marked as room
 * or task owner. Tapping a role sends an UpdateTaskWorkerCommand through CommonCommandTask, and
 * its callback edits the task's worker list in place, refreshes the shared static adapter and
 * flips back. Each change is sent as it is tapped, so Done only notifies the caller and dismisses.
 */
package com.draderio.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.draderio.R;
import com.draderio.adapter.CheckableListAdapter;
import com.draderio.adapter.WorkerListAdapter;
import com.draderio.core.api.UpdateTaskWorkerCommand;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.UserArrayList;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.entity.WorkerEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.fragments.TabsFragment;

import java.util.ArrayList;
import java.util.List;

public class TaskWorkerDialog extends SimpleDialogFragment {
  public static String TAG = TaskWorkerDialog.class.getSimpleName();

  private TaskEntity taskEntity;
  private UserArrayList roomUsers;
  private ViewSwitcher viewSwitcher;
  private View mRoot;
  private OnCallBackImpl onCallBack;
  private String finder;
  private UserEntity selectedUser;
  private WorkerEntity selectedWorker;
  /**
   * Static and shared by the listeners; it is set in onCreateView and set to null in
   * onDestroyView, so command callbacks that finish later must check it for null before
   * refreshing.
   */
  public static WorkerListAdapter workersAdapter;

  public static TaskWorkerDialog newInstance(TaskEntity taskEntity, UserArrayList roomUsers, OnCallBackImpl onCallBack) {
    TaskWorkerDialog dialog = new TaskWorkerDialog();
    // init receives the callback for the base class; it is also stored in this class's own field,
    // which the Done handler calls directly.
    dialog.init(R.string.cancel, R.string.done, R.string.task_add_worker_title, onCallBack);
    dialog.taskEntity = taskEntity;
    dialog.roomUsers = roomUsers;
    dialog.onCallBack = onCallBack;
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View parentView = super.onCreateView(inflater, container, savedInstanceState);
    mRoot = inflater.inflate(R.layout.dlg_task_add_worker, container);
    viewSwitcher = (ViewSwitcher) mRoot.findViewById(R.id.view_switcher);

    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Role changes were already sent one tap at a time, so Done passes null and only signals
        // the caller.
        onCallBack.onCallBack(null);
        TaskWorkerDialog.this.dismiss();
      }
    });

    // Cancel acts as Back for the role list: it stays hidden while the people list shows, and
    // pressing it restores Done and flips back to the people list.
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancelButton.setVisibility(View.INVISIBLE);
        okButton.setVisibility(View.VISIBLE);
        viewSwitcher.showPrevious();
      }
    });
    cancelButton.setVisibility(View.INVISIBLE);

    ListView peopleListView = (ListView)mRoot.findViewById(R.id.people_listview);

    AdapterView.OnItemClickListener peopleAddClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        selectedUser = workersAdapter.getItem(position);
        selectedWorker = null;
        // Checks whether the tapped user is already a worker; selectedWorker stays null for
        // someone new, and that later decides between adding a worker and updating one.
        for (WorkerEntity workerEntity : taskEntity.getWorkers()) {
          if (!selectedUser.getId().equals(workerEntity.getUserId()))
            continue;
          selectedWorker = workerEntity;
          // Owners keep their role and cannot be changed here
          if (selectedWorker.isRoomOwner() || selectedWorker.isTaskOwner())
            return;
          break;
        }


        // The role list is rebuilt on every person tap, so the role listener always captures the
        // current list, with position 0 as assignee and 1 as watcher.
        ListView dateTypeListView = (ListView) mRoot.findViewById(R.id.responsibility_type_list);
        final List<String> list = new ArrayList<>();
        list.add(getString(R.string.assignee));
        list.add(getString(R.string.watcher));
        CheckableListAdapter<String> dateTypesCheckableListAdapter =
            new CheckableListAdapter<String>(getActivity(), R.layout.side_list_item, R.id.side_name_textview, list);
        dateTypeListView.setAdapter(dateTypesCheckableListAdapter);
        dateTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
            final String type = list.get(position);
            // The role is sent as the localized label itself, for example the assignee string in
            // the current locale.
            UpdateTaskWorkerCommand command = new UpdateTaskWorkerCommand(taskEntity.getTaskId(), selectedUser.getId(), type);
            CommonCommandTask task = new CommonCommandTask<RootEntity>(command, new OnCallBackImpl<RootEntity>() {
              @Override
              public void onCallBack(RootEntity obj) {

                // Runs after the command completes; a null selectedWorker means the user was not
                // on the task, so a worker is built from the user's fields and appended, otherwise
                // only the role changes. Assignee status is a case-insensitive match of type
                // against the assignee label, so tapping watcher yields false.
                if (selectedWorker == null) {
                  WorkerEntity workerEntity = new WorkerEntity();
                  workerEntity.setUserId(selectedUser.getId());
                  workerEntity.setFirstName(selectedUser.getFirstName());
                  workerEntity.setLastName(selectedUser.getLastName());
                  workerEntity.setIsAssignee(getString(R.string.assignee).equalsIgnoreCase(type));
                  workerEntity.setPictureUrl(selectedUser.getPictureUrl());
                  workerEntity.setRoleName(type);
                  workerEntity.setSide(selectedUser.getSide());
                  taskEntity.getWorkers().add(workerEntity);
                  selectedWorker = workerEntity;
                } else {
                  selectedWorker.setIsAssignee(getString(R.string.assignee).equalsIgnoreCase(type));
                  selectedWorker.setRoleName(type);
                }

                // The command can finish after onDestroyView has cleared the static adapter, hence
                // the null check.
                if (workersAdapter != null)
                  workersAdapter.notifyDataSetChanged();
                cancelButton.setVisibility(View.INVISIBLE);
                okButton.setVisibility(View.VISIBLE);
                // Flips back only if the role list is still showing, because Cancel may already
                // have returned to the people list while the command ran.
                if (viewSwitcher.getDisplayedChild() == 1)
                  viewSwitcher.showPrevious();
                titleTextView.setText(R.string.task_add_worker_title);
              }
            }
            );
            task.execute(new String[0]);
          }
        });

        cancelButton.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.INVISIBLE);
        viewSwitcher.showNext();
        titleTextView.setText(R.string.select_role);
      }
    };

    AdapterView.OnItemClickListener peopleRemoveClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        final UserEntity user = workersAdapter.getItem(position);
        // An empty role removes the worker from the task
        UpdateTaskWorkerCommand command = new UpdateTaskWorkerCommand(taskEntity.getTaskId(), user.getId(), "");
        CommonCommandTask task = new CommonCommandTask<RootEntity>(command, new OnCallBackImpl<RootEntity>() {
              @Override
              public void onCallBack(RootEntity obj) {
                // Drops the first worker with that user id; breaking right after remove keeps the
                // for-each loop from advancing over the list it just changed.
                for (WorkerEntity workerEntity : taskEntity.getWorkers()) {
                  if (user.getId().equals(workerEntity.getUserId())) {
                    taskEntity.getWorkers().remove(workerEntity);
                    break;
                  }
                }
                if (workersAdapter != null)
                  workersAdapter.notifyDataSetChanged();
              }
            }
        );
        task.execute(new String[0]);

      }
    };
    // The adapter gets both listeners, and the list also uses the add listener for row taps.
    workersAdapter = new WorkerListAdapter(getActivity(), peopleAddClickListener, peopleRemoveClickListener);
    workersAdapter.setUsers(roomUsers, taskEntity.getWorkers(), finder);
    peopleListView.setAdapter(workersAdapter);
    peopleListView.setOnItemClickListener(peopleAddClickListener);

    // The content is added to the base layout's dialog_content container, and the base view is
    // what gets returned.
    LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
    dialogContent.addView(mRoot);

    return parentView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the static reference so pending callbacks skip the refresh and the adapter is not
    // held past this view.
    workersAdapter = null;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Dismissing also hides the dark overlay in TabsFragment.
    TabsFragment.hideDarkFrame();
  }

}
