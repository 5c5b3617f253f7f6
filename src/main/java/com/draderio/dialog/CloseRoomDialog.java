/*
 * Shows a room's picture, name, address and date with a red Close button and a gray Cancel button.
 * Close runs a CloseRoomCommand through a CommonCommandTask, hands the first room of the returned
 * RoomList to the callback given to newInstance, and then dismisses the dialog. Cancel only
 * dismisses. On tablets the two buttons sit side by side and an extra explanatory text stays
 * visible. On phones the buttons are stacked and that text is hidden.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.UI;
import com.draderio.core.api.CloseRoomCommand;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.entity.RoomList;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;
import com.draderio.helper.ImageLoaderHelper;

public class CloseRoomDialog extends SimpleDialogFragment {
    public static String TAG = CloseRoomDialog.class.getSimpleName();

    private RoomEntity roomEntity;

    /**
     * The first two init arguments are null and the title is the close_room string. roomEntity
     * must not be null, because onCreateView reads it with no check.
     */
    public static  CloseRoomDialog newInstance(RoomEntity roomEntity, OnCallBackImpl onCallBack) {
        CloseRoomDialog dialog = new CloseRoomDialog();
        dialog.init(null, null, R.string.close_room, onCallBack);
        dialog.roomEntity = roomEntity;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);

        // The view is inflated into the inherited dialogContent container only after
        // super.onCreateView has run. The method returns parentView, not mRoot, so mRoot is just
        // the subtree that fills that container.
        View mRoot = inflater.inflate(R.layout.dlg_close_room_view, dialogContent);

        ImageLoaderHelper.displayImage(ImageLoaderHelper.transactionImageOptions,
                roomEntity.getPictureUrl(),
                (ImageView) mRoot.findViewById(R.id.room_picture),
                (ProgressBar) mRoot.findViewById(R.id.room_picture_loading)
        );

        ((TextView) mRoot.findViewById(R.id.name_textview)).setText(roomEntity.getName());
        // index 10 holds the room address
        ((TextView) mRoot.findViewById(R.id.address_textview)).setText(roomEntity.getString(10));
        ((TextView) mRoot.findViewById(R.id.room_date)).setText(Helper.formatDate(UI.DATE_FORMAT, roomEntity.getDate()));

        LinearLayout buttons = (LinearLayout) mRoot.findViewById(R.id.buttons);
        // The orientation follows the static tablet flag, so the same two buttons lay out
        // horizontally on tablets and vertically on phones.
        buttons.setOrientation(ProfileEntity.isTablet ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        buttons.addView(createButton(
                R.string.close,
                R.color.red_btn_color,
                R.color.red_btn_color_press,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The command gets the room and a null second argument. Its result arrives
                        // as a RoomList in the callback below, not in this click handler.
                        new CommonCommandTask<RoomList>(
                                new CloseRoomCommand(roomEntity, null),
                                new OnCallBackImpl<RoomList>() {
                                    @Override
                                    public void onCallBack(RoomList list) {
                                        // Only element 0 of the returned list is forwarded to the
                                        // caller. The dismiss is guarded because the task finishes
                                        // later and the fragment's dialog may already be gone by
                                        // then.
                                        CloseRoomDialog.this.onCallBack.onCallBack(list.get(0));
                                        if (getDialog() != null) {
                                            getDialog().dismiss();
                                        }
                                    }
                                }
                        ).execute();
                    }
                }
        ));

        buttons.addView(createButton(
                R.string.cancel,
                R.color.gray_btn_color,
                R.color.gray_btn_color_press,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel closes the dialog without calling onCallBack.
                        getDialog().dismiss();
                    }
                }
        ));

        // close_room_text3 is shown only on tablets.
        if (!ProfileEntity.isTablet) {
            mRoot.findViewById(R.id.close_room_text3).setVisibility(View.GONE);
        }

        return parentView;
    }
}
