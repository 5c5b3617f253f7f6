/*
 * Shows a task's reminders as editable rows and saves every change as one batch of reminder
 * commands. Rows are drawn from the task's existing reminders and then padded with blank rows.
 * Each row carries its ReminderEntity as the view tag and shows a date-type label plus either a
 * date field or an offset field. Tapping the label flips the shared ViewSwitcher to a list of date
 * types and rebinds the cancel button until a type is picked. On save, each row becomes a remove,
 * insert or update command, or is skipped, and the batch's callback closes the dialog and notifies
 * the caller.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.adapter.CheckableListAdapter;
import com.draderio.core.api.BatchCommands;
import com.draderio.core.api.InsertTaskReminderCommand;
import com.draderio.core.api.RemoveTaskReminderCommand;
import com.draderio.core.api.UpdateTaskReminderCommand;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.ReminderEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.TaskDateTypes;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.DatePickerFragment;
import com.draderio.fragments.OnCallBack;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AddTaskReminderDialog extends SimpleDialogFragment {

    public static String TAG = AddTaskReminderDialog.class.getSimpleName();

    /**
     * Task whose reminder list the command callbacks edit in place, adding inserted reminders and
     * dropping removed ones.
     */
    private TaskEntity taskEntity;

    /**
     * Holds the dialog content container itself, because inflate with a non-null root attaches the
     * layout and returns that root; lookups through it search the whole content, including the
     * date-type list shared by all rows.
     */
    private View mRoot;

    private LinearLayout remindersList;
    private ViewSwitcher viewSwitcher;

    /**
     * One inflated row per drawn reminder, in display order; the save handler walks this list, and
     * row titles are numbered from its size.
     */
    private List<View> reminderViews = new ArrayList<View>();

    private View parentView;

    /**
     * Told only after the batch has completed and the dialog has been dismissed.
     */
    private OnCallBack taskCallback;

    /**
     * Sets up the cancel and save buttons and the title through init; the task and callback are
     * kept in fields, and the same callback is also handed to init.
     */
    public static AddTaskReminderDialog newInstance(TaskEntity taskEntity,
                                                    OnCallBackImpl taskCallback) {
        AddTaskReminderDialog taskReminderDialog = new AddTaskReminderDialog();
        taskReminderDialog.init(R.string.cancel, R.string.save,
                R.string.add_task_reminders, taskCallback);
        taskReminderDialog.taskEntity = taskEntity;
        taskReminderDialog.taskCallback = taskCallback;
        return taskReminderDialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        parentView = super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(
                R.layout.dlg_add_task_reminders_view, dialogContent);
        remindersList = (LinearLayout) mRoot.findViewById(R.id.reminders_list);
        viewSwitcher = (ViewSwitcher) mRoot.findViewById(R.id.view_switcher);

        okButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param view The view that was clicked.
             */
            @Override
            public void onClick(final View view) {
                // On the save path dismiss is called only here, so the dialog stays open until the
                // batch invokes this callback.
                final BatchCommands batch = new BatchCommands(new OnCallBackImpl() {
                    @Override
                    public void onCallBack() {
                        Helper.hideKeyboard(getActivity(), view);
                        dismiss();
                        taskCallback.onCallBack();
                    }
                });

                for (final View reminderView: reminderViews) {
                    // The tag set in reminderDraw links each row to its entity; blank rows carry a
                    // new entity with no id.
                    final ReminderEntity reminderEntity = (ReminderEntity)reminderView.getTag();
                    String taskDateTypeNameString = ((TextView) reminderView.findViewById(R.id.task_due_date_type)).getText().toString();

                    // A row whose label was reset to the select text by its delete button is
                    // removed only if it already has an id; a blank row left on select matches
                    // neither branch and is skipped.
                    if (reminderEntity.getTaskReminderId() != null && taskDateTypeNameString.equalsIgnoreCase(getString(R.string.select))) {  //delete reminder
                        batch.addTaskToBatch(new CommonCommandTask<>(
                                new RemoveTaskReminderCommand(reminderEntity.getTaskReminderId()),
                                batch, new OnCallBackImpl() {
                            @Override
                            public void onCallBack(Object object) {
                                // The task's list and the row list change in this callback rather
                                // than inside the loop that iterates reminderViews.
                                taskEntity.getReminders().remove(reminderEntity);
                                reminderViews.remove(reminderView);
                            }
                        }));
                    } else if (!taskDateTypeNameString.equalsIgnoreCase(getString(R.string.select))){

                        // The type is resolved from the label's displayed name, so the label text
                        // must match a known type name.
                        TaskDateTypes taskDateTypes = TaskDateTypes.getTaskDateTypeByName(taskDateTypeNameString);

                        String reminderDateOffsetString = ((TextView) reminderView.findViewById(R.id.task_due_date_offset)).getText().toString();

                        Date reminderDate = null;

                        Integer reminderDateOffset = null;

                        String reminderDateString = ((TextView)reminderView.findViewById(R.id.task_due_date)).getText().toString();

                        // Specific-date types need a parsed date and all other types need an
                        // integer offset. Any validation failure shows a message and returns
                        // before batchExecute, so nothing queued so far is sent.
                        if (taskDateTypes.isSpecificDate()) {
                            if (StringUtils.isEmpty(reminderDateString)) {
                                DialogUtils.create(getActivity(), R.string.validation_message, R.string.date_is_required).show();
                                return;
                            }

                            try {
                                reminderDate = UI.DATE_FORMAT.parse(reminderDateString);
                            } catch (ParseException e) {
                                e.printStackTrace();
                                DialogUtils.create(getActivity(), R.string.validation_message, R.string.invalid_date).show();
                                return;
                            }
                        } else {
                            if (StringUtils.isEmpty(reminderDateOffsetString)) {
                                DialogUtils.create(getActivity(), R.string.validation_message, R.string.date_offset_is_required).show();
                                return;
                            }

                            try {
                                reminderDateOffset = Integer.valueOf(reminderDateOffsetString);
                            } catch (Throwable e) {
                                DialogUtils.create(getActivity(), R.string.validation_message, R.string.invalid_date_offset).show();
                                return;
                            }
                        }

                        // An empty id marks a blank row; the entity is filled first so that the
                        // insert command and, later, the task's list both see the entered values.
                        if (StringUtils.isEmpty(reminderEntity.getTaskReminderId())) { //new reminder
                            reminderEntity.setReminderDateTypeId(taskDateTypes.getId());
                            reminderEntity.setReminderDateType(taskDateTypes.getName());
                            reminderEntity.setReminderDateOffset(reminderDateOffset);
                            reminderEntity.setFixedReminderDate(reminderDate);

                            batch.addTaskToBatch(new CommonCommandTask<RootEntity>(new InsertTaskReminderCommand(
                                    taskEntity.getTaskId(),
                                    reminderEntity.getReminderDateTypeId(),
                                    reminderEntity.getReminderDateOffset(),
                                    reminderEntity.getFixedReminderDate()), batch, new OnCallBackImpl<RootEntity>() {
                                @Override
                                public void onCallBack(RootEntity root) {
                                    // Stores the id returned by the insert, so the next time the
                                    // dialog is drawn this reminder appears as existing, with its
                                    // delete button.
                                    reminderEntity.setTaskReminderId(root.getTaskReminderId());
                                    taskEntity.getReminders().add(reminderEntity);
                                }
                            }));
                        } else { //update
                            // An update is skipped when the type id is unchanged and the date or
                            // offset equals the stored one; for example, stored offset 3 and
                            // entered "3" queue nothing, while "5" queues an update.
                            boolean modify = true;

                            if (reminderEntity.getReminderDateTypeId().equals(taskDateTypes.getId())) {
                                if (reminderEntity.isSpecificDate()) {
                                    if (reminderDate.equals(reminderEntity.getFixedReminderDate()))
                                        modify = false;
                                } else {
                                    if (reminderEntity.getReminderDateOffset().intValue() == reminderDateOffset.intValue())
                                        modify = false;
                                }
                            }

                            if (modify) {
                                // Copies into final locals because reminderDate and
                                // reminderDateOffset are reassigned above, and an anonymous class
                                // can only capture final or effectively final variables.
                                final TaskDateTypes newDateType = taskDateTypes;
                                final Integer newDateOffset = reminderDateOffset;
                                final Date newDate = reminderDate;

                                batch.addTaskToBatch(new CommonCommandTask<>(new UpdateTaskReminderCommand(
                                        reminderEntity.getTaskReminderId(),
                                        newDateType.getId(),
                                        newDateOffset,
                                        newDate), batch, new OnCallBackImpl() {
                                    @Override
                                    public void onCallBack(Object object) {
                                        // The entity takes the new values only in this callback,
                                        // after the update command reports back.
                                        reminderEntity.setReminderDateTypeId(newDateType.getId());
                                        reminderEntity.setReminderDateType(newDateType.getName());
                                        reminderEntity.setReminderDateOffset(newDateOffset);
                                        reminderEntity.setFixedReminderDate(newDate);
                                    }
                                }));
                            }
                        }
                    }
                }

                // Reached only when every row passed validation.
                batch.batchExecute();
            }
        });

        // Existing reminders are drawn first, then blank rows pad the list to five; a task with
        // two reminders gets three blank rows titled Reminder 3 to 5, and one with five or more
        // gets none.
        for (ReminderEntity reminderEntity : taskEntity.getReminders())
            reminderDraw(inflater, reminderEntity);

        while (reminderViews.size() < 5)
            reminderDraw(inflater, new ReminderEntity());

        return parentView;
    }

    /**
     * Inflates one row, wires its delete, type and date controls, and fills it from the entity
     * when the entity has an id. The row is then appended to both the layout and reminderViews,
     * and the title number comes from the list size before the append.
     */
    private void reminderDraw(final LayoutInflater inflater, final ReminderEntity reminderEntity) {
        View convertView = inflater.inflate(R.layout.edit_task_reminder_item, null, false);

        final TextView reminderTitle = (TextView)convertView.findViewById(R.id.reminder_title);
        final ImageView reminderDelete = (ImageView)convertView.findViewById(R.id.reminder_delete_btn);
        final TextView date = (TextView)convertView.findViewById(R.id.date);
        final TextView dueDateType = (TextView)convertView.findViewById(R.id.task_due_date_type);
        final TextView dueDate = (TextView)convertView.findViewById(R.id.task_due_date);
        final EditText dueDateOffset = (EditText)convertView.findViewById(R.id.task_due_date_offset);

        reminderTitle.setText(String.format("%s %s", getString(R.string.reminder), reminderViews.size()+1));

        reminderDelete.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param view The view that was clicked.
             */
            @Override
            public void onClick(final View view) {
                // Delete only resets the row to the select label and hides both inputs; the remove
                // command is sent on save, and a row without an id is then simply ignored.
                dueDateType.setText(R.string.select);
                dueDate.setVisibility(View.GONE);
                dueDateOffset.setVisibility(View.GONE);
                date.setText("");

                reminderDelete.setVisibility(View.GONE);
            }
        });

        dueDateType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.hideKeyboard(getActivity(), v);

                // The type list lives in the shared content, so every row reuses it; each tap
                // replaces the adapter and item listener, so a pick applies to the row tapped
                // last.
                final ListView dateTypeListView = (ListView)mRoot.findViewById(R.id.date_type_list);
                final List<TaskDateTypes> list = TaskDateTypes.getDateTypesForReminders(ConfigInfo.getTaskDateTypes());
                final CheckableListAdapter<TaskDateTypes> dateTypesCheckableListAdapter = new CheckableListAdapter<TaskDateTypes>(getActivity(), R.layout.side_list_item, R.id.side_name_textview, list);

                dateTypeListView.setTag(TaskDateTypes.getTaskDateTypeByName(dueDateType.getText().toString()));
                dateTypeListView.setAdapter(dateTypesCheckableListAdapter);
                dateTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        TaskDateTypes taskDateTypes = list.get(position);
                        dueDateType.setText(taskDateTypes.getName());
                        dateTypeListView.setTag(position == 0 ? null : TaskDateTypes.getTaskDateTypeByName(taskDateTypes.getName()));
                        dueDateType.setTextColor(getResources().getColor(R.color.royal_blue1));
                        reminderDelete.setVisibility(View.VISIBLE);
                        // Choosing a type clears the matching input, so switching a reminder's
                        // type, or reselecting it, means the value must be entered again before
                        // save passes validation.
                        if (taskDateTypes.isSpecificDate()) {
                            dueDate.setVisibility(View.VISIBLE);
                            dueDateOffset.setVisibility(View.GONE);
                            date.setText(R.string.date);
                            dueDate.setText("");
                        } else {
                            dueDate.setVisibility(View.GONE);
                            dueDateOffset.setVisibility(View.VISIBLE);
                            date.setText(R.string.date_offset);
                            dueDateOffset.setText("");
                        }

                        // Returns to the reminder rows and restores save, and cancel goes back to
                        // dismissing the dialog.
                        remindersList.setVisibility(View.VISIBLE);
                        viewSwitcher.showPrevious();
                        okButton.setVisibility(View.VISIBLE);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Helper.hideKeyboard(getDialog().getContext(), dialogView);
                                dismiss();
                            }
                        });
                    }
                });

                // Shows the type list and hides save so the batch cannot run mid-pick; cancel is
                // rebound to step back to the rows, and after stepping back it is rebound again to
                // dismiss.
                remindersList.setVisibility(View.GONE);
                viewSwitcher.showNext();
                okButton.setVisibility(View.GONE);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewSwitcher.showPrevious();
                        remindersList.setVisibility(View.VISIBLE);
                        okButton.setVisibility(View.VISIBLE);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Helper.hideKeyboard(getDialog().getContext(), dialogView);
                                dismiss();
                            }
                        });
                    }
                });
            }
        });

        dueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the picker on the row's current date, or on now when the field is empty
                // or unparsable, since a failed parse leaves the default in place.
                Date dueDateT = new Date();
                try {
                    dueDateT = UI.DATE_FORMAT.parse(dueDate.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                DialogFragment newFragment = DatePickerFragment.newInstance(dueDateT, new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object object) {
                        // A null result leaves the field as it is; otherwise the date is written
                        // with the same format the save handler parses, so it round-trips.
                        if (object !=null) {
                            Date date = (Date) object;
                            dueDate.setText(UI.DATE_FORMAT.format(date));
                            dueDate.setTag(date);
                        }
                    }
                });
                newFragment.show(getFragmentManager(), DatePickerFragment.TAG);
            }
        });

        // Only rows backed by a saved reminder start with the delete button and prefilled values;
        // blank rows show the button once a type is picked.
        reminderDelete.setVisibility(reminderEntity.getTaskReminderId() != null ? View.VISIBLE : View.GONE);

        if (reminderEntity.getTaskReminderId() != null) {
            dueDateType.setText(reminderEntity.getReminderDateType());
            if (reminderEntity.isSpecificDate()) {

                dueDate.setVisibility(View.VISIBLE);
                dueDateOffset.setVisibility(View.GONE);
                if (reminderEntity.getFixedReminderDate() != null)
                    dueDate.setText(UI.DATE_FORMAT.format(reminderEntity.getFixedReminderDate()));
                date.setText(R.string.date);

            } else {
                dueDate.setVisibility(View.GONE);
                dueDateOffset.setVisibility(View.VISIBLE);
                dueDateOffset.setText(""+reminderEntity.getReminderDateOffset());
                date.setText(R.string.date_offset);
            }
        }

        // The entity tag and the entry in reminderViews are what the save handler reads back.
        convertView.setTag(reminderEntity);
        remindersList.addView(convertView);
        reminderViews.add(convertView);
    }

}
