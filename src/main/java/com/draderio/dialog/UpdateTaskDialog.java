/*
 * Shows a form for creating or editing one task in a task list, inside the shared dialog frame
 * that the parent class builds. The static factory stores the task, storage, mode and callback on
 * the instance before the view exists, and onCreateView reads them to fill the fields, lock the
 * permission checkboxes for agent users and wire three click handlers. Picking a due date type
 * switches between the fixed-date row and the day-offset row, and tapping the date opens a date
 * picker. The OK button validates the input and runs an insert or update command in the
 * background, dismissing the dialog and notifying the caller from that command's callback.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.adapter.GroupedListAdapter;
import com.draderio.core.TransactionDataStorage;
import com.draderio.core.UserData;
import com.draderio.core.api.InsertTaskCommand;
import com.draderio.core.api.UpdateTaskCommand;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.ConfigInfo;
import com.draderio.core.entity.GroupedListItemEntity;
import com.draderio.core.entity.TaskDateTypes;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.entity.UserType;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.DatePickerFragment;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;
import com.draderio.widget.CheckBoxYesNo;
import com.draderio.widget.SortFilterPopup;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class UpdateTaskDialog extends SimpleDialogFragment {

    public static String TAG = UpdateTaskDialog.class.getSimpleName();

    /**
     * onCreateView treats any mode other than UPDATE_MODE like insert when it fills the form, but
     * the OK handler sends a command only for exactly INSERT_MODE or UPDATE_MODE.
     */
    public static int INSERT_MODE = 1;
    public static int UPDATE_MODE = 2;

    /**
     * Holds the inflated form layout, which is added into the parent frame's dialog_content
     * container at the end of onCreateView.
     */
    private View mRoot;
    /**
     * Set only by newInstance; nothing in this class reads it back from a Bundle.
     */
    private int mode;
    private TextView dueDateType;
    private TextView dueDate;
    private EditText dueDateOffset;
    private EditText name;
    private EditText description;
    /**
     * Needed in both modes: insert takes its task list id for the new task and for the
     * default-list check, and update also takes its field values, task id and display order.
     */
    private TaskEntity taskEntity;
    /**
     * Used only to look up the task's list and check whether it is the default list.
     */
    private TransactionDataStorage transactionDataStorage;

    /**
     * These three yes/no boxes become the approval, edit and delete permission flags passed to the
     * insert or update command.
     */
    private CheckBoxYesNo requiresApproval;
    private CheckBoxYesNo agentCanEdit;
    private CheckBoxYesNo agentCanDelete;

    /**
     * The mode picks the labels: UPDATE_MODE gets Save and the task-details title, and every other
     * value gets Add and the add-task title. The callback goes to init, and the OK handler later
     * reaches it through the inherited onCallBack field.
     */
    public static UpdateTaskDialog newInstance(TransactionDataStorage transactionDataStorage,
                                                 TaskEntity taskEntity, int mode, OnCallBackImpl onCallBack) {
        UpdateTaskDialog dialog = new UpdateTaskDialog();
        if (mode == UPDATE_MODE) {
            dialog.init(R.string.cancel, R.string.save, R.string.task_details, onCallBack);
        } else {
            dialog.init(R.string.cancel, R.string.add, R.string.add_task, onCallBack);
        }
        dialog.taskEntity = taskEntity;
        dialog.mode = mode;
        dialog.transactionDataStorage = transactionDataStorage;
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The parent builds the frame and its okButton. The form is inflated without attaching to
        // the container so that it can be added into dialog_content below.
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.dlg_update_task_view, container, false);

        name = (EditText) mRoot.findViewById(R.id.task_name);
        description = (EditText) mRoot.findViewById(R.id.task_description);
        dueDateType = (TextView) mRoot.findViewById(R.id.task_due_date_type);
        dueDate = (TextView) mRoot.findViewById(R.id.task_due_date);
        dueDateOffset = (EditText) mRoot.findViewById(R.id.task_due_date_offset);

        requiresApproval = (CheckBoxYesNo) mRoot.findViewById(R.id.task_requires_approval);
        agentCanEdit = (CheckBoxYesNo) mRoot.findViewById(R.id.task_agent_can_edit);
        agentCanDelete = (CheckBoxYesNo) mRoot.findViewById(R.id.task_agent_can_delete);

        // The current user's type decides which permission boxes may change, so a user must be
        // loaded in the shared UserData singleton before this dialog is shown.
        final UserType userType = UserData.getInstance().getUser().getUserType();

        if (mode == UPDATE_MODE) {
            name.setText(taskEntity.getItemText());
            description.setText(taskEntity.getDescription());

            // An unknown due date type id gives null, which leaves the type label and both date
            // rows in their layout defaults.
            TaskDateTypes taskDateTypes = TaskDateTypes.getTaskDateTypeById(taskEntity.getDueDateTypeId());
            if (taskDateTypes != null) {
                dueDateType.setText(taskDateTypes.getName());
                dueDateType.setTextColor(getResources().getColor(R.color.royal_blue1));

                // The fixed-date row and the offset row are exclusive: only the row that matches
                // the stored type is shown.
                if (taskDateTypes.isSpecificDate()) {
                    if (taskEntity.getFixedDueDate() != null) {
                        // The text is written with UI.DATE_FORMAT because the date picker and the
                        // OK handler parse it back with that same format.
                        dueDate.setText(UI.DATE_FORMAT.format(taskEntity.getFixedDueDate()));
                    }
                    ((LinearLayout) dueDate.getParent()).setVisibility(View.VISIBLE);
                    ((LinearLayout) dueDateOffset.getParent()).setVisibility(View.GONE);
                } else {
                    // The offset is shown as a whole-number string, which the OK handler turns
                    // back into a number with Integer.valueOf.
                    dueDateOffset.setText(taskEntity.getDueDateOffset().toString());
                    ((LinearLayout) dueDate.getParent()).setVisibility(View.GONE);
                    ((LinearLayout) dueDateOffset.getParent()).setVisibility(View.VISIBLE);
                }
            }
            requiresApproval.setChecked(taskEntity.isRequiresApproval());
            agentCanEdit.setChecked(taskEntity.isAgentCanEdit());
            agentCanDelete.setChecked(taskEntity.isAgentCanRemove());

            // When editing, both kinds of agent can see the stored permissions but cannot change
            // them.
            if (userType == UserType.CompanyAgent || userType == UserType.IndependentAgent) {
                requiresApproval.setEnabled(false);
                agentCanEdit.setEnabled(false);
                agentCanDelete.setEnabled(false);
            }
        } else {
            // A company agent creating a task gets fixed, locked permissions: no approval, and the
            // agent may edit and delete. Independent agents and other users keep the layout
            // defaults and can change them.
            if (userType == UserType.CompanyAgent) {
                requiresApproval.setChecked(false);
                agentCanEdit.setChecked(true);
                agentCanDelete.setChecked(true);

                requiresApproval.setEnabled(false);
                agentCanEdit.setEnabled(false);
                agentCanDelete.setEnabled(false);
            }
        }

        // This runs after both branches, so it overrides any earlier approval value: a task in the
        // default list never requires approval and the box is locked.
        if (transactionDataStorage.getTaskListById(taskEntity.getTaskListId()).isDefault()) {
            requiresApproval.setChecked(false);
            requiresApproval.setEnabled(false);
        }

        dueDateType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden before the type popup opens.
                Helper.hideKeyboard(getActivity(), v);

                final ArrayList<GroupedListItemEntity> actionButtons = new ArrayList<>();
                // Every item shares this one header built from null and zero values, so the sticky
                // list shows all date types as a single group.
                GroupedListItemEntity.SimpleListItemHeader header =
                        new GroupedListItemEntity.SimpleListItemHeader(null, null, 0L, null);

                // Each list item keeps its TaskDateTypes as its key, and the item click handler
                // casts that key back by position.
                List<TaskDateTypes> list = TaskDateTypes.getDateTypesForUpdateTask(ConfigInfo.getTaskDateTypes());

                for (TaskDateTypes taskDateTypes : list) {
                    actionButtons.add(new GroupedListItemEntity(header, taskDateTypes, taskDateTypes.getName()));
                }

                final GroupedListAdapter dateTypeAdapter = new GroupedListAdapter(actionButtons);

                View popupView = inflater.inflate(R.layout.popup_layout, null, false);
                StickyListHeadersListView listView =
                        (StickyListHeadersListView) popupView.findViewById(R.id.elements_list);
                listView.setAdapter(dateTypeAdapter);

                // The popup height is taken from the adapter through
                // Helper.getFiltersAdapterHeight, with 1 as the second argument.
                final SortFilterPopup popUp =
                        new SortFilterPopup(popupView,
                                R.string.select_due_date,
                                UpdateTaskDialog.this,
                                null,
                                Helper.getFiltersAdapterHeight(dateTypeAdapter, 1));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The position indexes actionButtons directly. This holds because the
                        // adapter was built from that same list in the same order.
                        TaskDateTypes taskDateTypes =
                                (TaskDateTypes) actionButtons.get(position).getKey();

                        dueDateType.setText(taskDateTypes.getName());
                        dueDateType.setTextColor(getResources().getColor(R.color.royal_blue1));

                        // "sd" is the id of the specific-date type
                        if (taskDateTypes.getId().equals("sd")) {
                            ((LinearLayout) dueDate.getParent()).setVisibility(View.VISIBLE);
                            ((LinearLayout) dueDateOffset.getParent()).setVisibility(View.GONE);
                        } else {
                            ((LinearLayout) dueDate.getParent()).setVisibility(View.GONE);
                            ((LinearLayout) dueDateOffset.getParent()).setVisibility(View.VISIBLE);
                        }
                        popUp.dismiss();
                    }
                });
                // The popup cannot be closed by touching outside it, so it closes through an item
                // click or the popup's own controls.
                popUp.setOutsideTouchable(false);
                // While the popup is open the label cannot be clicked, so a second tap cannot open
                // another popup. This listener makes the label clickable again after running the
                // popup's default dismiss handler, which setting this listener would otherwise
                // skip.
                popUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popUp.getDefaultOnDismissListener().onDismiss();
                        dueDateType.setClickable(true);
                    }
                });
                dueDateType.setClickable(false);
                popUp.showAsDropDown(getActivity(), v, 300);
            }
        });

        dueDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the field is empty or not in UI.DATE_FORMAT, parsing fails, the stack trace
                // is printed and the picker opens on the current date and time.
                Date dueDateT = new Date();

                try {
                    dueDateT = UI.DATE_FORMAT.parse(dueDate.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                DialogFragment newFragment = DatePickerFragment.newInstance(dueDateT,
                        new OnCallBackImpl() {
                            @Override
                            public void onCallBack(Object object) {
                                // A null result leaves the field unchanged. The chosen date is
                                // also stored as the view tag, but the OK handler reads the date
                                // from the text, not from the tag.
                                if (object != null) {
                                    Date date = (Date) object;
                                    dueDate.setText(UI.DATE_FORMAT.format(date));
                                    dueDate.setTag(date);
                                }
                            }
                        });
                newFragment.show(getFragmentManager(), DatePickerFragment.TAG);
            }
        });

        // Runs in this order: resolve the date type, parse both date fields, check the field the
        // type needs, check the name, then send the command.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // The type is found by its displayed name, so the label must match a type name
                // exactly. If no type matches, taskDateTypes is null and neither date field is
                // checked.
                TaskDateTypes taskDateTypes = TaskDateTypes.getTaskDateTypeByName(
                        dueDateType.getText().toString());

                // Both fields are parsed whatever the type, and a failed parse leaves null. Both
                // values go to the command, so text left in a hidden row is still sent: a date
                // kept after switching to an offset type is passed along with the offset.
                Date specificDate = null;
                try {
                    specificDate = UI.DATE_FORMAT.parse(dueDate.getText().toString());
                } catch (Throwable t) {
                }

                Integer dateOffset = null;
                try {
                    // Empty text, decimals and numbers outside the int range fail here and leave
                    // null. For example "3" gives 3, while "" or "2.5" give null.
                    dateOffset = Integer.valueOf(dueDateOffset.getText().toString());
                } catch (Throwable t) {
                }

                // Only the field that matches the type is required. A missing value shows a
                // validation message and returns, so the dialog stays open for correction.
                if (taskDateTypes != null) {
                    if (taskDateTypes.isSpecificDate()) {
                        if (specificDate == null) {
                            DialogUtils.create(getActivity(), R.string.validation_message, R.string.date_is_required).show();
                            return;
                        }
                    } else {
                        if (dateOffset == null) {
                            DialogUtils.create(getActivity(), R.string.validation_message, R.string
                                    .date_offset_is_required).show();
                            return;
                        }
                    }
                }

                // The name is trimmed, so a name of only spaces counts as empty and fails
                // validation. The trimmed value is the one sent.
                final String nameString = name.getText().toString().trim();

                if (StringUtils.isEmpty(nameString)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string
                            .task_name_is_required).show();
                } else {
                    Helper.hideKeyboard(getActivity(), view);
                    // Insert sends the task list id with display order 0, and its callback calls
                    // the caller with no argument. Update sends the task id and the existing
                    // display order, and its callback passes the returned task lists on. In both
                    // cases the dialog closes only in the command's callback, so it stays open
                    // while the command runs.
                    if (mode == INSERT_MODE) {
                        new CommonCommandTask<>(
                                new InsertTaskCommand(taskEntity.getTaskListId(), requiresApproval.isChecked(), 0,
                                        nameString, agentCanEdit.isChecked(), agentCanDelete.isChecked(), taskDateTypes,
                                        dateOffset, specificDate, description.getText().toString()),
                                new OnCallBackImpl<ArrayListEntity<TaskListEntity>>() {
                                    @Override
                                    public void onCallBack(ArrayListEntity<TaskListEntity> taskList) {
                                        dismiss();
                                        onCallBack.onCallBack();
                                    }
                                }).execute();
                    } else if (mode == UPDATE_MODE) {
                        new CommonCommandTask<>(
                                new UpdateTaskCommand(taskEntity.getTaskId(), requiresApproval.isChecked(), taskEntity
                                        .getDisplayOrder(), nameString, agentCanEdit.isChecked(), agentCanDelete
                                        .isChecked(), taskDateTypes,
                                        dateOffset, specificDate, description.getText().toString(), ""),
                                new OnCallBackImpl<ArrayListEntity<TaskListEntity>>() {
                                    @Override
                                    public void onCallBack(ArrayListEntity<TaskListEntity> taskList) {
                                        dismiss();
                                        onCallBack.onCallBack(taskList);
                                    }
                                }).execute();
                    }
                }
            }
        });
        // The form is appended into the frame's content area, and the frame is returned rather
        // than mRoot.
        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);
        return parentView;
    }

}
