/*
 * Shows one dialog whose mode chooses between creating, renaming and deleting a room folder. The
 * mode picks the title, the instruction text, whether the name field is prefilled or locked, and
 * which action button is built. The action button checks the name where needed and runs the
 * matching folder command in a CommonCommandTask. That task's callback hides the keyboard,
 * dismisses the dialog and fires the dialog's own callback with no argument. A Cancel button is
 * always added after the action button.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.api.DeleteRoomFolderCommand;
import com.draderio.core.api.InsertRoomFolderCommand;
import com.draderio.core.api.RenameRoomFolderCommand;
import com.draderio.core.entity.FolderEntity;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;
import com.draderio.widget.FEditText;

import org.apache.commons.lang.StringUtils;

public class AddRenameDeleteRoomFolderDialog extends SimpleDialogFragment {
    /**
     * Mode values passed to newInstance. Any other value leaves the dialog with an empty title and
     * instruction and only a Cancel button, since the switches below match none of their cases.
     */
    public static final int ADD_FOLDER=10;
    public static final int RENAME_FOLDER=20;
    public static final int DELETE_FOLDER=30;
    public static String TAG = AddRenameDeleteRoomFolderDialog.class.getSimpleName();
    private int mode;
    /**
     * Null when the dialog is built through the roomId overload. Rename and delete read this
     * folder's id and name, so those modes need a non-null folder.
     */
    private FolderEntity roomFolder;
    private FEditText renameFolderEditText;
    /**
     * Room that will hold the new folder. Only add mode reads it, and it is null when the dialog
     * is built through the folder overload.
     */
    private String roomId;

    /**
     * Entry point for add mode: there is no existing folder yet, only the room that will own the
     * new one.
     */
    public static AddRenameDeleteRoomFolderDialog newInstance(String roomId,int mode,OnCallBackImpl onCallBack){
        return newInstance(null,roomId,mode,onCallBack);
    }

    /**
     * Entry point for rename and delete modes: the folder is already known, so no room id is
     * needed.
     */
    public static AddRenameDeleteRoomFolderDialog newInstance(FolderEntity roomFolder,int mode,OnCallBackImpl onCallBack){
        return newInstance(roomFolder,null,mode,onCallBack);
    }

    public static AddRenameDeleteRoomFolderDialog newInstance(FolderEntity roomFolder,String roomId,int mode,OnCallBackImpl onCallBack){
        AddRenameDeleteRoomFolderDialog dialog=new AddRenameDeleteRoomFolderDialog();
        // mode must be set before init, because getTitle reads it; with mode still 0, the title
        // would resolve to R.string.empty.
        dialog.mode=mode;
        dialog.init(null,null,dialog.getTitle(),onCallBack);
        dialog.roomFolder=roomFolder;
        dialog.roomId=roomId;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView=super.onCreateView(inflater, container, savedInstanceState);
        View mRoot=inflater.inflate(R.layout.dlg_add_rename_delete_room_folder,dialogContent);

        TextView instructionalText=(TextView)mRoot.findViewById(R.id.instructional_text);
        instructionalText.setText(getInstructionText());
        renameFolderEditText=(FEditText)mRoot.findViewById(R.id.folder_name);
        // Rename prefills the current name for editing, and delete shows the name but disables the
        // field so the user only confirms it. Add leaves the field blank.
        if (mode==RENAME_FOLDER){
            renameFolderEditText.setText(roomFolder.getName());
        }else if(mode==DELETE_FOLDER){
            renameFolderEditText.setText(roomFolder.getName());
            renameFolderEditText.setEnabled(false);
        }



        LinearLayout buttons=(LinearLayout)mRoot.findViewById(R.id.buttons);
        // Tablets lay the buttons side by side, while phones stack them vertically.
        buttons.setOrientation(ProfileEntity.isTablet?LinearLayout.HORIZONTAL:LinearLayout.VERTICAL);

        // Null when mode matches no case, so only Cancel is added.
        View addButton=addButton();
        if (addButton!=null){
            buttons.addView(addButton);
        }

        View cancelButton=createButton(R.string.cancel,R.color.gray_btn_color,R.color.gray_btn_color_press,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before dismissing so it does not stay open over the
                // screen underneath.
                Helper.hideKeyboard(getActivity(), getView());
                getDialog().dismiss();
            }
        });
        buttons.addView(cancelButton);

        return parentView;
    }

    private View addButton(){
        View view=null;
        // Shared by all three action buttons. It ignores the returned RootEntity and only closes
        // the dialog and notifies through onCallBack.
        OnCallBackImpl onCallBackT = new OnCallBackImpl<RootEntity>() {
            @Override
            public void onCallBack(RootEntity rootEntity) {
                Helper.hideKeyboard(getActivity(),renameFolderEditText);
                AddRenameDeleteRoomFolderDialog.this.dismiss();
                AddRenameDeleteRoomFolderDialog.this.onCallBack.onCallBack();
            }
        };
        switch(mode){
            case ADD_FOLDER:
                view=createButton(R.string.create,R.color.blue_btn_color,R.color.blue_btn_color_press,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String folderName=renameFolderEditText.getText().toString();

                        // StringUtils.isEmpty rejects only null and "", so a name of three spaces
                        // passes and is sent as typed.
                        if (StringUtils.isEmpty(folderName)){
                            DialogUtils.create(getActivity(),R.string.validation_message,R.string.folder_name_is_required).show();
                            return;
                        }
                        new CommonCommandTask<>(new InsertRoomFolderCommand(roomId,folderName),onCallBackT).execute();
                    }
                });
                break;
            case RENAME_FOLDER:
                view=createButton(R.string.rename,R.color.blue_btn_color,R.color.blue_btn_color_press,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String folderName=renameFolderEditText.getText().toString();

                        if (StringUtils.isEmpty(folderName)){
                            DialogUtils.create(getActivity(),R.string.validation_message,R.string.folder_name_is_required).show();
                            return;
                        }

                        new CommonCommandTask<>(new RenameRoomFolderCommand(roomFolder.getId(),folderName),onCallBackT).execute();
                    }
                });
                break;
            case DELETE_FOLDER:
                view=createButton(R.string.delete,R.color.red_btn_color,R.color.red_btn_color_press,new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete skips validation, since the name field is disabled and its text
                        // is not used here.
                        new CommonCommandTask<>(new DeleteRoomFolderCommand(roomFolder.getId()),onCallBackT).execute();
                    }
                });
                break;
        }
        return view;
    }
    /**
     * Resolved once in newInstance and passed to init. It falls back to R.string.empty for an
     * unknown mode.
     */
    public Integer getTitle(){
        Integer res=R.string.empty;
        switch(mode){
            case ADD_FOLDER:
                res=R.string.create_rooom_folder;
                break;
            case RENAME_FOLDER:
                res=R.string.rename_rooom_folder;
                break;
            case DELETE_FOLDER:
                res=R.string.delete_rooom_folder;
                break;
        }
        return res;
    }

    /**
     * Uses the same mode mapping as getTitle, and is read in onCreateView for the text above the
     * name field.
     */
    public Integer getInstructionText(){
        Integer res=R.string.empty;
        switch(mode){
            case ADD_FOLDER:
                res=R.string.create_room_folder_instruction;
                break;
            case RENAME_FOLDER:
                res=R.string.rename_rooom_folder_instruction;
                break;
            case DELETE_FOLDER:
                res=R.string.delete_rooom_folder_instruction;
                break;
        }
        return res;
    }

}
