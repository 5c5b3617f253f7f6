/*
 * Lists the tasks chosen for one bulk action, each row showing the task text, its task list name
 * and icon. Rows whose task cannot perform actionType get a disabling overlay and a no-action
 * icon. Tapping a row shows a delete button on that row only, tracked by deleteButtonPosition, and
 * pressing it removes the task from this adapter's own copy and hands the task to refreshDialog.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskEntity;
import com.draderio.fragments.OnCallBackImpl;

public class TaskBulkAdapter extends ArrayAdapter<TaskEntity> {
    public static final String TAG = TaskBulkAdapter.class.getSimpleName();
    /**
     * Position of the row showing the delete button, or -1 for none.
     */
    private int deleteButtonPosition = -1;
    /**
     * Own list filled in the constructor, so removing a task here leaves the caller's list
     * unchanged.
     */
    private ArrayListEntity<TaskEntity> taskEntities = new ArrayListEntity<TaskEntity>();
    private OnCallBackImpl refreshDialog;
    private Integer actionType;
    private TransactionDataStorage transactionDataStorage;

    public TaskBulkAdapter(Context context,
                           TransactionDataStorage transactionDataStorage,
                           ArrayListEntity<TaskEntity> taskEntities,
                           int actionType, OnCallBackImpl refreshDialog) {
        super(context, R.layout.task_bulk_list_item);
        this.taskEntities.addAll(taskEntities);
        this.refreshDialog = refreshDialog;
        this.actionType = actionType;
        this.transactionDataStorage = transactionDataStorage;
    }

    public ArrayListEntity<TaskEntity> getTaskEntities() {
        return taskEntities;
    }

    @Override
    public int getCount() {
        return taskEntities.size();
    }

    @Override
    public TaskEntity getItem(int position) {
        return taskEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Cache cache;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.task_bulk_list_item, parent, false);
            cache = new Cache(convertView);
            convertView.setTag(cache);
        } else {
            cache = (Cache) convertView.getTag();
        }

        final TaskEntity taskEntity = getItem(position);
        cache.itemText.setText(taskEntity.getItemText());
        cache.taskListName.setText(transactionDataStorage.getTaskListById(taskEntity.getTaskListId())
                .getTaskListName());
        cache.icon.setImageResource(taskEntity.getTaskListIcon());

        if (deleteButtonPosition == position) {
            cache.deleteBtn.setVisibility(View.VISIBLE);
            cache.spacer.setVisibility(View.VISIBLE);
            cache.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is cleared first because later rows shift up one index after
                    // the removal, which would otherwise move the button onto the next task;
                    // redrawing is left to refreshDialog, as nothing here calls
                    // notifyDataSetChanged.
                    deleteButtonPosition = -1;
                    taskEntities.remove(taskEntity);
                    refreshDialog.onCallBack(taskEntity);
                }
            });
        } else {
            cache.spacer.setVisibility(View.GONE);
            cache.deleteBtn.setVisibility(View.GONE);
        }

        boolean noAction = !taskEntity.canDoAction(actionType);
        cache.disableLayer.setVisibility(noAction ? View.VISIBLE : View.GONE);
        cache.noActionImg.setVisibility(noAction ? View.VISIBLE : View.GONE);

        // This overrides the spacer set in the delete branch: the spacer is hidden only for a
        // disabled row without the delete button, so an allowed row keeps its spacer even without
        // delete, and a disabled row showing delete keeps it too.
        if (noAction && deleteButtonPosition != position) {
            convertView.findViewById(R.id.spacer).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.spacer).setVisibility(View.VISIBLE);
        }

        // Any row tap moves the delete button to that row and redraws; unlike
        // setDeleteButtonPosition it never hides it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteButtonPosition = position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private static final class Cache {
        private final TextView itemText;
        private final TextView taskListName;
        private final ImageView icon;
        private final View deleteBtn;
        private final View spacer;
        private final View noActionImg;
        private final LinearLayout disableLayer;

        private Cache(View base) {
            itemText = (TextView) base.findViewById(R.id.item_text);
            taskListName = (TextView) base.findViewById(R.id.tasklist_name);
            icon = (ImageView) base.findViewById(R.id.icon);
            deleteBtn = base.findViewById(R.id.delete_btn);
            spacer = base.findViewById(R.id.spacer);
            noActionImg = base.findViewById(R.id.no_action_icon);
            disableLayer = (LinearLayout) base.findViewById(R.id.disable_layer);
        }
    }

    /**
     * Passing the current position hides the button and any other value moves it, e.g. 2 then 2
     * gives -1, while 2 then 4 gives 4; nothing redraws until notifyDataSetChanged is called.
     */
    public void setDeleteButtonPosition(int deleteButtonPosition) {
        if (this.deleteButtonPosition != deleteButtonPosition) {
            this.deleteButtonPosition = deleteButtonPosition;
        } else {
            this.deleteButtonPosition = -1;
        }
    }
}
