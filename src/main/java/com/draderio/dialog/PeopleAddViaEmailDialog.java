/*
 * Builds a form of first name, last name and e-mail above a side and role picker from
 * SideRoleController. On Add, it checks the fields in order, reads the picked side and role, and
 * sends InviteUserToRoomCommand for the room given to newInstance. The dialog closes as soon as
 * the command is started, and the caller's callback gets null when the command's task calls back.
 * roomEntity must be set through newInstance before the view is built, because it supplies the
 * country for the picker and the id for the command.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.controller.SideRoleController;
import com.draderio.core.api.InviteUserToRoomCommand;
import com.draderio.core.entity.Role;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.Side;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.utils.DialogUtils;

import org.apache.commons.lang.StringUtils;

/**
 * Invites a person who is not in the network to the room by name and e-mail, with a side and role
 * picked as in PeopleAddDialog.
 */
public class PeopleAddViaEmailDialog extends SimpleDialogFragment {

    public static String TAG = PeopleAddViaEmailDialog.class.getSimpleName();

    /**
     * Set only by newInstance. It is read for getCountryId when the picker is built and for getId
     * when the invitation is sent.
     */
    private RoomEntity roomEntity;

    public static BaseDialogFragment newInstance(RoomEntity roomEntity, OnCallBackImpl onPeopleAdded) {
        PeopleAddViaEmailDialog dialog = new PeopleAddViaEmailDialog();
        dialog.init(R.string.cancel, R.string.add, R.string.invite_via_email, onPeopleAdded);
        dialog.roomEntity = roomEntity;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        final View mRoot = inflater.inflate(R.layout.dlg_people_add_via_email, dialogContent, false);
        final EditText firstNameEditText = (EditText) mRoot.findViewById(R.id.invite_first_name);
        final EditText lastNameEditText = (EditText) mRoot.findViewById(R.id.invite_last_name);
        final EditText emailEditText = (EditText) mRoot.findViewById(R.id.invite_email);

        // No user is picked here, so the controller hides its user row.
        final SideRoleController sideRoleController = new SideRoleController(getActivity(),
                (LinearLayout) inflater.inflate(R.layout.select_side_role, dialogContent, false), null,
                roomEntity.getCountryId(), Side.getSideList());

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = firstNameEditText.getText().toString();
                String lastName = lastNameEditText.getText().toString();
                String email = emailEditText.getText().toString();
                // Each check shows one message and returns, so only the first missing or bad field
                // is reported per tap. The order is first name, last name, e-mail presence, then
                // e-mail format.
                if (StringUtils.isEmpty(firstName)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.first_name_is_required).show();
                    return;
                }
                if (StringUtils.isEmpty(lastName)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.last_name_is_required).show();
                    return;
                }
                if (StringUtils.isEmpty(email)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.email_is_required).show();
                    return;
                } else if (!email.matches(UI.EMAIL_REGEXP)) {
                    DialogUtils.create(getActivity(), R.string.validation_message, R.string.email_is_invalid).show();
                    return;
                }
                // A null result means side or role is missing; the controller has said so.
                Object[] result = sideRoleController.getSideRole();
                if (result != null) {
                    // Index 0 holds the Side and index 1 the Role. The command is sent the Side's
                    // name() and the Role's id.
                    Side side = (Side) result[0];
                    Role role = (Role) result[1];
                    // The dialog closes without waiting; the callback fires when the command ends.
                    new CommonCommandTask<RootEntity>(new InviteUserToRoomCommand(roomEntity.getId(), firstName, lastName,
                            email, side.name(), role.getId()), new OnCallBackImpl<RootEntity>() {
                        @Override
                        public void onCallBack(RootEntity rootEntity) {
                            // Passes null, not the invited person, so the caller learns only that
                            // the command finished.
                            PeopleAddViaEmailDialog.this.onCallBack.onCallBack(null);
                        }
                    }).execute();
                    // Runs right after execute, before the command completes, so the callback may
                    // fire after this dialog is gone.
                    Helper.hideKeyboard(getActivity(), mRoot);
                    dismiss();
                }
            }
        });

        dialogContent.addView(mRoot);
        // Added after the form, so the picker appears below the name and e-mail fields.
        dialogContent.addView(sideRoleController.getLayout());
        // Called once the picker's layout is in dialogContent, with no values passed in.
        sideRoleController.update(null, null, null);
        return parentView;
    }
}
