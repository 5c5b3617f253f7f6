/*
 * Shows the available task list templates and lets the user highlight one. On Attach, the chosen
 * Template is passed to the callback and the dialog closes. The adapter holds the current
 * selection: row taps set it and redraw the list, and the Attach handler reads it and refuses to
 * continue while it is null.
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

/**
 * Dialog providing the list of task list templates available to attach
 */
public class AddTaskListDialog extends SimpleDialogFragment {
    public static String TAG = AddTaskListDialog.class.getSimpleName();
    private ArrayListEntity<Template> templates;
    /**
     * Kept here so the Attach handler can call it with the selected Template.
     */
    private OnCallBackImpl onCallBack;
    private TaskTemplatesAdapter taskTemplatesAdapter;

    public static AddTaskListDialog newInstance(ArrayListEntity<Template> templates,OnCallBackImpl onCallBack) {
        AddTaskListDialog dialog = new AddTaskListDialog();
        dialog.init(R.string.cancel, R.string.attach,R.string.attach_tasklist,onCallBack);
        dialog.templates=templates;
        dialog.onCallBack=onCallBack;
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        View mRoot = inflater.inflate(R.layout.dlg_add_checklist_template, container);

        // The handler reads taskTemplatesAdapter only when clicked, after the assignment further
        // down has run.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskTemplatesAdapter.getSelected()==null){
                    DialogUtils.create(getActivity(),R.string.validation_message,R.string.select_tasklist_to_continue).show();
                    return;
                }
                // Unlike the room folder dialog, the callback here receives the chosen Template as
                // its argument.
                onCallBack.onCallBack(taskTemplatesAdapter.getSelected());
                dismiss();
            }
        });

        TextView instructionalText=(TextView)mRoot.findViewById(R.id.instructional_text);
        // With a null or empty template list, the instruction says there are none. Otherwise the
        // layout's own text stays.
        if (templates==null || templates.size()==0){
            instructionalText.setText(R.string.no_tasklist_templates);
        }



        ListView templatesListView=(ListView) mRoot.findViewById(R.id.templates_listview);
        // The adapter is built from templates as given, including when the no-templates message
        // was shown above.
        taskTemplatesAdapter=new TaskTemplatesAdapter(getActivity(),templates);
        templatesListView.setAdapter(taskTemplatesAdapter);

        templatesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                taskTemplatesAdapter.setSelected(taskTemplatesAdapter.getItem(position));
                // Redraws the list so the highlighted row follows the new selection.
                taskTemplatesAdapter.notifyDataSetChanged();
            }
        });

        // Places the inflated layout into the content area of the parent view returned by the
        // superclass.
        LinearLayout dialogContent=(LinearLayout)parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);

        return parentView;
    }
}
