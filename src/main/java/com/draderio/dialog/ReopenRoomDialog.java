/*
 * Asks the user to confirm reopening a closed room. The room's details, including its close date
 * when one is set, are inflated into the inherited dialogContent. An open button and a cancel
 * button are added. Open sends OpenRoomCommand and, on success, passes the first room of the
 * returned list to the callback and closes the dialog.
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
import com.draderio.core.api.OpenRoomCommand;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RoomArrayList;
import com.draderio.core.entity.RoomEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.helper.Helper;

public class ReopenRoomDialog extends SimpleDialogFragment {

	public static String TAG = ReopenRoomDialog.class.getSimpleName();

	private RoomEntity roomEntity;

	public static ReopenRoomDialog newInstance(RoomEntity roomEntity, OnCallBackImpl callBack) {

		ReopenRoomDialog f = new ReopenRoomDialog();
		f.init(null, null, R.string.reopen_room, callBack);
		f.roomEntity = roomEntity;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View parentView = super.onCreateView(inflater, container, savedInstanceState);

		// dialogContent comes from super.onCreateView, so this must follow that call.
		View mRoot = inflater.inflate(R.layout.dlg_reopen_room_view, dialogContent);
		roomEntity.fillRoomInfo(mRoot);

		// The close-date row is made visible only when the room has a closed date. Rooms without
		// one leave that row in its inflated state.
		if (roomEntity.getClosedDate() != null) {
			((TextView) mRoot.findViewById(R.id.tr_close_date)).setText(Helper.formatDate(UI.DATE_FORMAT, roomEntity.getClosedDate()));
			((View) mRoot.findViewById(R.id.tr_close_date).getParent()).setVisibility(View.VISIBLE);
		}

		LinearLayout buttons = (LinearLayout) mRoot.findViewById(R.id.buttons);
		// Tablets place the buttons side by side; phones stack them vertically.
		buttons.setOrientation(ProfileEntity.isTablet ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

		buttons.addView(
			createButton(R.string.open, R.color.green_btn_color, R.color.green_btn_color_press, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The command answers with a RoomArrayList. Element 0 is taken as the reopened
					// room and passed to the callback.
					new CommonCommandTask<>(new OpenRoomCommand(roomEntity), new OnCallBackImpl<RoomArrayList>() {
						@Override
						public void onCallBack(RoomArrayList object) {
							onCallBack.onCallBack(object.get(0));
							dismiss();
						}
					}).execute();

				}
			}));

		buttons.addView(
			createButton(R.string.cancel, R.color.gray_btn_color, R.color.gray_btn_color_press, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getDialog().dismiss();
				}
			}));

		return parentView;
	}
}
