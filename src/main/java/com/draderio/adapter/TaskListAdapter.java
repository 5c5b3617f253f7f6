/*
 * Backs a list of task lists with checkable rows. getView binds each TaskListEntity from the
 * caller's list and shows an on or off switch image depending on whether it is in the selection
 * list. clickItem toggles one entry in the selection, while singleCheckClickItem replaces the
 * whole selection with one entry. Both call notifyDataSetChanged so visible rows redraw their
 * switches. The selection can then be read back as a list or as one string of names.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.TaskListEntity;

import java.util.ArrayList;

public class TaskListAdapter extends ArrayAdapter<TaskListEntity> {
    public static final String TAG = TaskListAdapter.class.getSimpleName();

    /**
     * The list passed to the constructor. getCount and getItem read it instead of ArrayAdapter's
     * own storage, since super is given no objects.
     */
    private ArrayList<TaskListEntity> taskListEntities;
    /**
     * The current selection. contains and remove match entries by TaskListEntity's equality, so
     * two equal entities count as one selected row.
     */
    private ArrayList<TaskListEntity> selectedTaskListEntities = new ArrayList<TaskListEntity>();

    public TaskListAdapter(Context context, ArrayList<TaskListEntity> taskListEntities) {
        super(context, R.layout.tasklist_list_item);
        this.taskListEntities = taskListEntities;
    }

    public ArrayList<TaskListEntity> getTaskListEntities() {
        return taskListEntities;
    }

    @Override
    public int getCount() {
        return taskListEntities.size();
    }

    @Override
    public TaskListEntity getItem(int position) {
        return taskListEntities.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TaskListCache taskListCache;

        // A reused row already carries its holder in the tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.tasklist_list_item, parent, false);

            taskListCache = new TaskListCache(convertView);
            convertView.setTag(taskListCache);

        } else {
            taskListCache = (TaskListCache) convertView.getTag();
        }

        final TaskListEntity taskListEntity = getItem(position);
        if (selectedTaskListEntities.contains(taskListEntity)){
            taskListCache.selectorSwitch.setImageResource(R.drawable.android_holo_switch_on);
        }else {
            taskListCache.selectorSwitch.setImageResource(R.drawable.android_holo_switch_off);
        }

        taskListCache.taskListName.setText(taskListEntity.getTaskListName());
        if (!ProfileEntity.isTablet){
            taskListCache.tasklistIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Appends each selected name followed by ", " and then cuts at the last comma, so the trailing
     * separator goes. For example, Home and Work give "Home, Work, " and then "Home, Work". With
     * an empty selection, lastIndexOf returns -1 and substring throws, so callers need at least
     * one entry selected.
     */
    public String getSelectedTaskListEntitiesAsText() {
        String str = "";
        for (TaskListEntity taskListEntity : selectedTaskListEntities) {
            str = str + taskListEntity.getTaskListName() + ", ";
        }
        return str.substring(0, str.lastIndexOf(","));
    }

    public void clickItem(int position) {
        TaskListEntity taskListEntity = getItem(position);
        if (selectedTaskListEntities.contains(taskListEntity)) {
            selectedTaskListEntities.remove(taskListEntity);
        } else {
            selectedTaskListEntities.add(taskListEntity);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the selection before adding the entry, so at most this one entity stays selected.
     */
    public void singleCheckClickItem(int position) {
        TaskListEntity taskListEntity = getItem(position);
        selectedTaskListEntities.clear();
        selectedTaskListEntities.add(taskListEntity);
        notifyDataSetChanged();
    }

    /**
     * Returns the field itself rather than a copy, so any change the caller makes alters what
     * getView shows on the next redraw.
     */
    public ArrayList<TaskListEntity> getSelectedTaskListEntities() {
        return selectedTaskListEntities;
    }

    private static final class TaskListCache {
        private final ImageView tasklistIcon;
        private final TextView taskListName;
        private final ImageView selectorSwitch;

        private TaskListCache(View base) {
            tasklistIcon = ((ImageView) base.findViewById(R.id.tasklist_icon));
            taskListName = ((TextView) base.findViewById(R.id.tasklist_name));
            selectorSwitch = ((ImageView) base.findViewById(R.id.selector_switch));
        }
    }

}
