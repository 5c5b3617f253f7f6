/*
 * Asks for a folder name, runs a command that creates the folder and passes the caller a
 * FolderEntity for it. The name is checked before the command runs; the entity is built locally
 * from the typed name and the id in the command's result, and the dialog closes only after that
 * result arrives.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.api.AddFolderCommand;
import com.draderio.core.entity.FolderEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class AddFolderDialog extends SimpleDialogFragment {

    public static String TAG = AddFolderDialog.class.getSimpleName();
    private View mRoot;

    public static AddFolderDialog newInstance(OnCallBackImpl onCallBack) {
        AddFolderDialog dialog = new AddFolderDialog();
        dialog.init(R.string.cancel, R.string.create, R.string.add_folder, onCallBack);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching, then added to the superclass's dialog_content at the end.
        mRoot = inflater.inflate(R.layout.dlg_add_folder_view, container, false);
        final TextView addFolderEditText = (TextView) mRoot.findViewById(R.id.add_name);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String folderName = addFolderEditText.getText().toString();
                // isBlank rejects null, empty and whitespace-only names, so three spaces fail
                // validation.
                if (StringUtils.isBlank(folderName)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.folder_name_is_required).show();
                } else {
                    new CommonCommandTask<RootEntity>(new AddFolderCommand(folderName), new OnCallBackImpl<RootEntity>() {
                        @Override
                        public void onCallBack(RootEntity successEntity) {
                            // Built locally rather than fetched: the id comes from the result, the
                            // creation time from the device clock, and size and count are zero for
                            // the new folder.
                            FolderEntity folderEntity = new FolderEntity();
                            folderEntity.setName(folderName);
                            folderEntity.setId(successEntity.getFolderId());
                            folderEntity.setCreatedDate(new Date());
                            folderEntity.setDocumentSize(0);
                            folderEntity.setDocumentCount(0);
                            onCallBack.onCallBack(folderEntity);
                            // The keyboard is hidden through the dialog's content view before the
                            // dialog is dismissed.
                            Helper.hideKeyboard(getActivity(), mRoot);
                            dismiss();
                        }
                    }).execute();
                }
            }
        });
        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);
        return parentView;
    }

}
