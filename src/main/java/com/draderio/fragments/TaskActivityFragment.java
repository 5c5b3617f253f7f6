/*
 * Shows the activity entries of one task in a ListView, either as a dialog or embedded in a
 * layout. newInstance stores the storage, the task and the list on the new instance, and stores
 * the adapter in a static field that all instances share. onCreate picks the theme by device type.
 * onCreateView sets up the header and close button, then reuses the static adapter, building and
 * filling one from the stored list only when that field is null.
 */
package com.draderio.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.TaskActivityAdapter;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.entity.ActivityList;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.TaskEntity;

import java.util.ArrayList;

public class TaskActivityFragment extends DialogFragment {

    /**
     * Shared by every instance; the last newInstance call decides which adapter the next
     * onCreateView uses.
     */
    public static TaskActivityAdapter taskActivityAdapter;
    public static String TAG = TaskActivityFragment.class.getSimpleName();

    private ActivityList activityList;
    private TaskEntity taskEntity;
    private TransactionDataStorage transactionDataStorage;

    public static TaskActivityFragment newInstance(TransactionDataStorage transactionDataStorage, TaskEntity currentTaskEntity,
                                                   ActivityList activityList) {
        // Passes a null adapter, which clears the shared field so that onCreateView builds a fresh
        // adapter from activityList.
        return newInstance(transactionDataStorage, currentTaskEntity, activityList, null);
    }

    public static TaskActivityFragment newInstance(TransactionDataStorage transactionDataStorage, TaskEntity currentTaskEntity,
                                                   ActivityList activityList, TaskActivityAdapter actAdapter) {
        TaskActivityFragment taskActivityFragment = new TaskActivityFragment();
        // Assigned even when actAdapter is null, which discards any adapter left over from an
        // earlier instance.
        taskActivityAdapter = actAdapter;
        taskActivityFragment.activityList = activityList;
        taskActivityFragment.taskEntity = currentTaskEntity;
        taskActivityFragment.transactionDataStorage = transactionDataStorage;
        return taskActivityFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones get the full-screen app theme and tablets the dialog theme; both use
        // STYLE_NO_FRAME.
        if (!ProfileEntity.isTablet) {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DraderioTheme);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DraderioDialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRoot = inflater.inflate(R.layout.task_activity_fragment, container, false);

        // getShowsDialog is true when the fragment is shown through show() and false when it is
        // added to a container.
        if (getShowsDialog()) {
            mRoot.findViewById(R.id.dialog_header).setVisibility(View.VISIBLE);
            // Anchors the dialog window to the top centre instead of the default centre of the
            // screen.
            getDialog().getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }

        mRoot.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        ListView activityListView = (ListView) mRoot.findViewById(R.id.activity_listview);
        // Decide if we should use tablet or no_tablet layout
        if (ProfileEntity.isTablet && !getShowsDialog()) {
            mRoot.findViewById(R.id.header).setBackgroundColor(getResources().getColor(R.color.table_header_bg));
            ((TextView) mRoot.findViewById(R.id.left_text)).setText(R.string.user_activity);
            ((TextView) mRoot.findViewById(R.id.right_text)).setText(R.string.date_time);
        } else {
            mRoot.findViewById(R.id.header).setVisibility(View.GONE);
        }
        if (taskActivityAdapter == null) {
            // Starts with an empty list, which the next call replaces with activityList;
            // notifyDataSetChanged then refreshes any bound views.
            taskActivityAdapter = new TaskActivityAdapter(getActivity(), transactionDataStorage, getFragmentManager(), taskEntity, new ArrayList<>());
            taskActivityAdapter.setActivityEntityList(activityList);
            taskActivityAdapter.notifyDataSetChanged();
        }

        // A supplied adapter is used as is; activityList is not pushed into it.
        activityListView.setAdapter(taskActivityAdapter);
        return mRoot;
    }
}
