/*
 * Lets the user add a named document placeholder to a task, or rename an existing one. The factory
 * picks the add or edit title by whether an existing document entity is given; onCreateView
 * prefills its placeholder text, checks the name on save and runs an insert or update command. On
 * success the returned task data is merged into the task entity, then the caller is notified and
 * the dialog closes.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.api.InsertTaskDocumentCommand;
import com.draderio.core.api.UpdateTaskDocumentCommand;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.TaskDocumentEntity;
import com.draderio.core.entity.TaskEntity;
import com.draderio.core.entity.TaskListEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;

import org.apache.commons.lang.StringUtils;

public class AddAssociatedDocumentDialog extends SimpleDialogFragment {

    public static String TAG = AddAssociatedDocumentDialog.class.getSimpleName();
    private TaskEntity taskEntity;
    private TaskDocumentEntity taskDocumentEntity;
    private View mRoot;

    public static AddAssociatedDocumentDialog newInstance(TaskEntity taskEntity, TaskDocumentEntity taskDocumentEntity,
                                                          OnCallBackImpl onCallBack) {
        AddAssociatedDocumentDialog dialog = new AddAssociatedDocumentDialog();
        dialog.init(R.string.cancel, R.string.save,
                taskDocumentEntity == null ? R.string.add_associated_document : R.string.edit_associated_document, onCallBack);
        dialog.taskEntity = taskEntity;
        dialog.taskDocumentEntity = taskDocumentEntity;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching so it can be added to the superclass's dialog_content
        // container at the end.
        mRoot = inflater.inflate(R.layout.dlg_add_associated_document_view, container, false);

        final TextView editText = (TextView) mRoot.findViewById(R.id.edit_text);

        if (taskDocumentEntity != null) {
            // When editing, the field starts with the current placeholder text; when adding it
            // keeps the layout's default.
            editText.setText(taskDocumentEntity.getDocumentPlaceholderText());
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String newDocumentName = editText.getText().toString();
                // isEmpty rejects only null or empty text, so a name made only of spaces is
                // accepted.
                if (StringUtils.isEmpty(newDocumentName)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.document_name_is_required).show();
                } else {

                    OnCallBackImpl<ArrayListEntity<TaskListEntity>> insertUpdateTaskDocumentCallback = new OnCallBackImpl<ArrayListEntity<TaskListEntity>>() {

                        @Override
                        public void onCallBack(ArrayListEntity<TaskListEntity> taskListEntities) {
                            // The command answers with task lists; the first list is searched for
                            // this task's id and the match is merged into the caller's taskEntity
                            // before onCallBack runs.
                            taskEntity.merge(taskListEntities.get(0).getTaskById(taskEntity.getTaskId()));
                            onCallBack.onCallBack();
                            Helper.hideKeyboard(getActivity(), view);
                            // The dialog closes only in this success callback, so it stays open
                            // while the command runs.
                            dismiss();
                        }
                    };

                    // A null document entity means add, keyed by task id; otherwise update, keyed
                    // by the document's own id. Both pass the task list id and share the callback
                    // above.
                    if (taskDocumentEntity == null) {
                        new CommonCommandTask<ArrayListEntity<TaskListEntity>>(
                                new InsertTaskDocumentCommand(taskEntity.getTaskId(),
                                        newDocumentName, taskEntity.getTaskListId()),
                                insertUpdateTaskDocumentCallback).execute();
                    } else {
                        new CommonCommandTask<ArrayListEntity<TaskListEntity>>(
                                new UpdateTaskDocumentCommand(taskDocumentEntity.getTaskDocumentId(), newDocumentName,
                                        taskEntity.getTaskListId()), insertUpdateTaskDocumentCallback).execute();
                    }
                }
            }
        });

        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);
        return parentView;
    }

}
