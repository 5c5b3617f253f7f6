/*
 * Asks the user to confirm removing a member from a room. After SimpleDialogFragment's view is
 * built, the user's details are inflated into the inherited dialogContent and two buttons are
 * added. The delete button runs RemoveUserFromRoomCommand, and only on success passes the removed
 * user to the callback and closes the dialog.
 */
package com.draderio.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draderio.R;
import com.draderio.core.api.RemoveUserFromRoomCommand;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.task.CommonCommandTask;
import com.draderio.fragments.OnCallBackImpl;

public class RemoveUserFromRoomDialog extends SimpleDialogFragment {

	public static String TAG = RemoveUserFromRoomDialog.class.getSimpleName();

	private String roomId;
	private UserEntity userEntity;

	public static RemoveUserFromRoomDialog newInstance(String roomId, UserEntity userEntity, OnCallBackImpl callBack) {

		RemoveUserFromRoomDialog f = new RemoveUserFromRoomDialog();
		// Null is passed where the rename dialogs pass cancel and save labels, because this dialog
		// adds its own buttons to its content.
		f.init(null, null, R.string.remove_user, callBack);
		f.roomId = roomId;
		f.userEntity = userEntity;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View parentView = super.onCreateView(inflater, container, savedInstanceState);

		// dialogContent is only usable after super.onCreateView has run, which is why that call
		// comes first.
		View mRoot = inflater.inflate(R.layout.dlg_remove_user_view, dialogContent);
		userEntity.fillUserInfo(mRoot);

		LinearLayout buttons = (LinearLayout) mRoot.findViewById(R.id.buttons);
		// Tablets lay the two buttons side by side; phones stack them.
		buttons.setOrientation(ProfileEntity.isTablet ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

		buttons.addView(
			createButton(R.string.delete_user, R.color.red_btn_color, R.color.red_btn_color_press, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The dialog stays open while the command runs and closes only in the success
					// callback.
					new CommonCommandTask<>(new RemoveUserFromRoomCommand(roomId, userEntity.getId()),
						new OnCallBackImpl<RootEntity>() {
							@Override
							public void onCallBack(RootEntity object) {
								onCallBack.onCallBack(userEntity);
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
