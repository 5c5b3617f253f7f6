/*
 * Shows a delete confirmation for one folder, with its name and formatted creation date. It also
 * has Delete and Cancel buttons, laid out side by side on tablets and stacked otherwise. Create it
 * with newInstance, because onCreateView reads folderEntity and the callback. Delete runs
 * DeleteFolderCommand through CommonCommandTask. When that task reports back, the caller's
 * callback gets the folder and the dialog closes. Cancel passes null instead, so the caller can
 * tell the two outcomes apart by whether the argument is null.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.api.DeleteFolderCommand;
import com.draderio.core.entity.FolderEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;

public class DeleteFolderDialog extends SimpleDialogFragment {

    public static String TAG = DeleteFolderDialog.class.getSimpleName();

    private FolderEntity folderEntity;

    /**
     * Passes no button text ids to init because this dialog adds its own buttons in onCreateView.
     * The folder is kept in a plain field rather than in fragment arguments.
     */
    public static DeleteFolderDialog newInstance(FolderEntity folderEntity,
                                                 OnCallBackImpl onCallBack) {
        DeleteFolderDialog dialog = new DeleteFolderDialog();
        dialog.init(null, null, R.string.delete_folder, onCallBack);
        dialog.folderEntity = folderEntity;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        // With a non-null root and no attach flag, inflate attaches the layout to dialogContent
        // and returns dialogContent itself. The findViewById calls below therefore search inside
        // dialogContent.
        View mRoot = inflater.inflate(R.layout.dlg_delete_folder_view, dialogContent);

        TextView nameTextView = (TextView) mRoot.findViewById(R.id.folder_name_textview);
        TextView createTextView = (TextView) mRoot.findViewById(R.id.folder_create_textview);

        nameTextView.setText(folderEntity.getName());
        createTextView.setText(Helper.formatDate(UI.DATE_FORMAT, folderEntity.getCreatedDate()));
        ((View) createTextView.getParent()).setVisibility(View.VISIBLE);

        LinearLayout buttons = (LinearLayout) mRoot.findViewById(R.id.buttons);
        buttons.setOrientation(ProfileEntity.isTablet ?
                LinearLayout.HORIZONTAL :
                LinearLayout.VERTICAL);

        buttons.addView(createButton(R.string.delete, R.color.red_btn_color,
                R.color.red_btn_color_press, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The folder id is taken when the button is tapped. The dialog is dismissed only
                // inside the task's callback, not right after execute().
                new CommonCommandTask<>(new DeleteFolderCommand(folderEntity.getId()),
                        new OnCallBackImpl<RootEntity>() {
                            @Override
                            public void onCallBack(RootEntity object) {
                                onCallBack.onCallBack(folderEntity);
                                dismiss();
                            }
                        }).execute();
            }
        }));

        buttons.addView(createButton(R.string.cancel, R.color.gray_btn_color,
                R.color.gray_btn_color_press, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null argument is how the caller learns that nothing was deleted.
                onCallBack.onCallBack(null);
                dismiss();
            }
        }));

        return parentView;
    }
}
