/*
 * Asks the user to confirm leaving a room, showing the room's details with a Leave button and a
 * Cancel button. Leave sends a request that removes the current user from the room. The result
 * goes to the caller's callback, and the dialog closes, only when that request calls back. Cancel
 * just closes the dialog.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draderio.R;
import com.draderio.core.UserData;
import com.draderio.core.api.RemoveUserFromRoomCommand;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;

public class LeaveRoomDialog extends SimpleDialogFragment {
    public static String TAG = LeaveRoomDialog.class.getSimpleName();
    private RoomEntity roomEntity;

    public static LeaveRoomDialog newInstance(RoomEntity roomEntity, OnCallBackImpl<RootEntity> onCallBack) {
        LeaveRoomDialog leaveRoomDialog = new LeaveRoomDialog();
        // No button texts are passed, because this dialog adds its own buttons to its layout
        // instead.
        leaveRoomDialog.init(null, null, R.string.leave_room, onCallBack);
        // This is set after init and read by onCreateView, so the dialog has to be created through
        // this factory.
        leaveRoomDialog.roomEntity = roomEntity;
        return leaveRoomDialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a parent and no attach flag attaches the layout into dialogContent and
        // returns dialogContent itself, so no separate addView is needed. dialogContent is read
        // only after super.onCreateView has run.
        final View mRoot = inflater.inflate(R.layout.dlg_leave_room_view, dialogContent);

        roomEntity.fillRoomInfo(mRoot);
        LinearLayout buttons = (LinearLayout) mRoot.findViewById(R.id.buttons);
        // Tablets line the buttons up side by side, and phones stack them.
        buttons.setOrientation(ProfileEntity.isTablet ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        buttons.addView(createButton(R.string.leave, R.color.red_btn_color, R.color.red_btn_color_press,
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Removes the signed-in user, by user id, from this room, by room id.
                        new CommonCommandTask<>(new RemoveUserFromRoomCommand(roomEntity.getId(),
                                UserData.getInstance().getUser().getId()),
                                new OnCallBackImpl<RootEntity>() {
                                    @Override
                                    public void onCallBack(RootEntity rootEntity) {
                                        // The caller is notified before the dialog is dismissed.
                                        LeaveRoomDialog.this.onCallBack.onCallBack(rootEntity);
                                        LeaveRoomDialog.this.dismiss();
                                    }
                                }).execute();
                    }
                }));
        buttons.addView(createButton(R.string.cancel, R.color.gray_btn_color, R.color.gray_btn_color_press,
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        getDialog().dismiss();
                    }
                }));
        return parentView;
    }

}
