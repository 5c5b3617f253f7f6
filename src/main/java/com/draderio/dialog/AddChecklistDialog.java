/*
 * Lets the user pick one task list template and hands the chosen template to the caller's
 * callback. The selection lives in the adapter: a row click records it and redraws the list, and
 * the attach button reads it back, showing a validation message instead when nothing is selected.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.adapter.TaskTemplatesAdapter;
import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.Template;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.DialogUtils;

public class AddChecklistDialog extends SimpleDialogFragment {

    public static String TAG = AddChecklistDialog.class.getSimpleName();

    private ArrayListEntity<Template> templates;
    private TaskTemplatesAdapter taskTemplatesAdapter;
    /**
     * Read by the attach handler to deliver the selected template.
     */
    private OnCallBackImpl onCallBack;

    public static AddChecklistDialog newInstance(ArrayListEntity<Template> templates, OnCallBackImpl onCallBack) {
        AddChecklistDialog dialog = new AddChecklistDialog();
        dialog.init(R.string.cancel, R.string.attach, R.string.attach_tasklist, onCallBack);
        dialog.templates = templates;
        dialog.onCallBack = onCallBack;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        View mRoot = inflater.inflate(R.layout.dlg_add_checklist_template, container);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Nothing is selected until a row is clicked, so pressing attach first shows the
                // validation message and keeps the dialog open.
                if (taskTemplatesAdapter.getSelected() == null) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.select_tasklist_to_continue).show();
                } else {
                    onCallBack.onCallBack(taskTemplatesAdapter.getSelected());
                    dismiss();
                }
            }
        });

        TextView instructionalText = (TextView) mRoot.findViewById(R.id.instructional_text);
        // A null or empty template list replaces the instructional text; the adapter is still
        // built with that list.
        if (templates == null || templates.size() == 0) {
            instructionalText.setText(R.string.no_tasklist_templates);
        }

        ListView templatesListView = (ListView) mRoot.findViewById(R.id.templates_listview);
        taskTemplatesAdapter = new TaskTemplatesAdapter(getActivity(), templates);
        templatesListView.setAdapter(taskTemplatesAdapter);
        templatesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                taskTemplatesAdapter.setSelected(taskTemplatesAdapter.getItem(i));
                // notifyDataSetChanged redraws the rows so they can reflect the new selection.
                taskTemplatesAdapter.notifyDataSetChanged();
            }
        });

        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);
        return parentView;
    }
}
