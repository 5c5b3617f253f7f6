/*
 * Lets the user pick a side and a role for one user in a room and saves that choice. The factory
 * stores the room, the user and the callback. onCreateView builds a side/role selector over an
 * inflated layout, preselects the user's current values and wires OK to send an update command.
 * The caller gets the updated user from that command's callback.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draderio.R;
import com.draderio.controller.SideRoleController;
import com.draderio.core.api.UpdateUserInRoomCommand;
import com.draderio.core.entity.Role;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.Side;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;

public class UpdateUserInRoomDialog extends SimpleDialogFragment {

    public static String TAG = UpdateUserInRoomDialog.class.getSimpleName();

    private RoomEntity roomEntity;
    private UserEntity userEntity;

    public static UpdateUserInRoomDialog newInstance(RoomEntity roomEntity, UserEntity userEntity,
                                                 OnCallBackImpl onUserInRoomUpdate){

        UpdateUserInRoomDialog dialog = new UpdateUserInRoomDialog();
        // Cancel and Save labels, and the caller's callback, which the OK handler reaches through
        // the inherited onCallBack field.
        dialog.init(R.string.cancel,
                R.string.save,
                R.string.people_add_select_side_role,
                onUserInRoomUpdate);
        dialog.roomEntity = roomEntity;
        dialog.userEntity = userEntity;
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.select_side_role, container, true);
        // The selector offers only the user's valid sides and uses the room's country id.
        final SideRoleController sideRoleController =
                new SideRoleController(getActivity(), layout, userEntity, roomEntity.getCountryId(),
                        userEntity.getValidSides(), true);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result means no choice was accepted, so nothing is sent and the dialog
                // stays open. Otherwise index 0 holds the side and index 1 the role.
                Object[] result = sideRoleController.getSideRole();
                if (result != null) {
                    Side side = (Side) result[0];
                    Role role = (Role) result[1];

                    // The user entity is changed in place before the command runs. The command
                    // then sends the side's enum name and the role's id.
                    userEntity.setRole(role);
                    userEntity.setSide(side);

                    new CommonCommandTask<>(
                            new UpdateUserInRoomCommand(roomEntity.getId(), userEntity.getId(),
                                    userEntity.getSide().name(), userEntity.getRole().getId()),
                            new OnCallBackImpl() {
                                @Override
                                public void onCallBack(Object object) {
                                    onCallBack.onCallBack(userEntity);
                                }
                            }).execute();

                    // The dialog closes right after the command starts, without waiting. The
                    // caller is told later, with the changed user object.
                    UpdateUserInRoomDialog.this.dismiss();
                }
            }
        });

        View mRoot = sideRoleController.getLayout();

        // Preselects the user's current side and role in the selector.
        sideRoleController.update(userEntity.getSide(), userEntity.getRole(), userEntity);

        LinearLayout dialogContent = (LinearLayout) parentView.findViewById(R.id.dialog_content);
        dialogContent.addView(mRoot);
        return parentView;
    }
}
