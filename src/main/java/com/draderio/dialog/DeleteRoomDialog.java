/*
 * Deletes a room in two steps, and the room's details are filled into the first dialog by
 * RoomEntity.fillRoomInfo. Delete on that dialog only opens a second SimpleDialog asking for
 * confirmation. Only that dialog's Delete button runs DeleteRoomCommand. When the command's
 * callback fires, the caller receives the room and both dialogs close. Cancel in either dialog
 * closes without invoking the callback at all, unlike the folder dialog, which reports null.
 */
package com.draderio.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draderio.R;
import com.draderio.core.api.DeleteRoomCommand;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;

public class DeleteRoomDialog extends SimpleDialogFragment {

    public static String TAG = DeleteRoomDialog.class.getSimpleName();
    private RoomEntity roomEntity;

    public static DeleteRoomDialog newInstance(RoomEntity roomEntity,
                                               OnCallBackImpl onCallBack) {
        DeleteRoomDialog dialog = new DeleteRoomDialog();
        // The room is held in a plain field. onCreateView and the delete callback both dereference
        // it, so newInstance is the required way in.
        dialog.init(null, null, R.string.delete_room, onCallBack);
        dialog.roomEntity = roomEntity;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        // Attaches into dialogContent and returns it. Both the buttons lookup and fillRoomInfo
        // therefore work on dialogContent.
        View mRoot = inflater.inflate(R.layout.dlg_delete_room_view, dialogContent);

        LinearLayout buttons = (LinearLayout) mRoot.findViewById(R.id.buttons);
        buttons.setOrientation(ProfileEntity.isTablet ?
                LinearLayout.HORIZONTAL :
                LinearLayout.VERTICAL);

        buttons.addView(createButton(R.string.delete, R.color.red_btn_color,
                R.color.red_btn_color_press, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taken once so the confirmation's listeners close this fragment's Dialog
                // directly. Each path dismisses the confirmation first and then this dialog.
                final Dialog dialog = getDialog();

                final SimpleDialog confirmDelete = new SimpleDialog(getActivity(), getString(R.string.are_you_sure),
                        getString(R.string.delete_room_confirm_text), true, true, null);
                confirmDelete.setPositiveButton(R.string.delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Runs only after the second confirmation. The raw OnCallBackImpl receives
                        // an Object whose value is ignored; the caller always gets roomEntity.
                        new CommonCommandTask<>(new DeleteRoomCommand(roomEntity.getId()), new OnCallBackImpl() {
                            @Override
                            public void onCallBack(Object object) {
                                onCallBack.onCallBack(roomEntity);
                                confirmDelete.dismiss();
                                dialog.dismiss();
                            }
                        }).execute();
                    }
                });
                confirmDelete.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDelete.dismiss();
                        dialog.dismiss();
                    }
                });
                confirmDelete.show();
            }
        }));
        buttons.addView(createButton(R.string.cancel, R.color.gray_btn_color,
                R.color.gray_btn_color_press, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the Dialog without calling onCallBack, so a cancelled room delete
                // produces no callback.
                getDialog().dismiss();
            }
        }));

        // Runs after the buttons are added, and fills the room's fields into the same inflated
        // content.
        roomEntity.fillRoomInfo(mRoot);

        return parentView;
    }
}
