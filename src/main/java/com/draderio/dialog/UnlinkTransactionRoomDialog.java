/*
 * Shows a confirmation dialog for unlinking a zipForm transaction from a room, naming the
 * transaction and offering Remove link and Cancel buttons built in code. Remove link runs an
 * UnlinkZipFormTransactionCommand for the room's id through CommonCommandTask. When that
 * completes, a success dialog is shown, the inherited callback is notified and this dialog is
 * dismissed. Cancel only dismisses.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.api.UnlinkZipFormTransactionCommand;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.DialogUtils;

public class UnlinkTransactionRoomDialog extends SimpleDialogFragment {
    public static String TAG = UnlinkTransactionRoomDialog.class.getSimpleName();

    private RoomEntity roomEntity;
    private String zipFormTransactionName;

    public static UnlinkTransactionRoomDialog newInstance(RoomEntity roomEntity, String zipFormTransactionName, OnCallBackImpl onCallBack) {
        UnlinkTransactionRoomDialog dialog = new UnlinkTransactionRoomDialog();
        // Null button labels go to init, and the two buttons are created in onCreateView instead.
        dialog.init(null, null, R.string.zipform_unlink_room, onCallBack);
        dialog.roomEntity = roomEntity;
        dialog.zipFormTransactionName = zipFormTransactionName;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        // With a non-null root, inflate attaches the layout to the inherited dialogContent and
        // returns that root, so the lookups below search inside it.
        View mRoot = inflater.inflate(R.layout.dlg_zipform_unlink_room, dialogContent);

        TextView zipFormRoomName = (TextView) mRoot.findViewById(R.id.zipform_room_name);

        zipFormRoomName.setText(zipFormTransactionName);

        LinearLayout buttons = (LinearLayout) mRoot.findViewById(R.id.buttons);
        // Tablets lay the two buttons side by side; other devices stack them.
        buttons.setOrientation(ProfileEntity.isTablet ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        buttons.addView(createButton(R.string.remove_link, R.color.red_btn_color, R.color.red_btn_color_press, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonCommandTask task = new CommonCommandTask(new UnlinkZipFormTransactionCommand(roomEntity.getId()), new OnCallBackImpl() {
                    @Override
                    public void onCallBack(Object obj) {
                        // The success dialog is built from getActivity() and resources before
                        // dismiss(), while this fragment is still attached; its text takes the
                        // transaction name as its argument.
                        SimpleDialog dialog = DialogUtils.create(getActivity(),
                                getResources().getString(R.string.transaction_unlink_successful),
                                getResources().getString(R.string.transaction_unlink_successful_text, zipFormTransactionName));
                        // Notifies the inherited callback with null before the result dialog is
                        // shown.
                        onCallBack.onCallBack(null);
                        dialog.show();
                        UnlinkTransactionRoomDialog.this.dismiss();
                    }

                });

                task.execute(new String[0]);
            }
        }));

        // Cancel dismisses without sending any command.
        buttons.addView(createButton(R.string.cancel, R.color.gray_btn_color, R.color.gray_btn_color_press, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnlinkTransactionRoomDialog.this.dismiss();
            }
        }));

        return parentView;
    }
}
