/*
 * Adds each given user to a room, one AddUserToRoomCommand per user, reusing CommonCommandTask's
 * progress, callback and cancellation handling with no command of its own. Users without a side
 * are skipped. An error cancels the task, but the loop still goes through the remaining users. The
 * result is always null.
 */
package com.draderio.core.task;

import com.draderio.core.api.AddUserToRoomCommand;
import com.draderio.core.entity.RootEntity;
import com.draderio.core.entity.UserEntity;
import com.draderio.core.exceptions.ApiException;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.ErrorDialogUtils;
import com.draderio.utils.LogUtils;

import java.util.Collection;

public class InviteUsersToRoomTask extends CommonCommandTask<RootEntity> {
	private Collection<UserEntity> userEntities;
	private String roomId;

	public InviteUsersToRoomTask(String roomId, Collection<UserEntity> userEntities, OnCallBackImpl onCallBack) {
		// Passes no command because doInBackground is replaced and never reads commonCommand.
		super(null, onCallBack);
		this.roomId = roomId;
		this.userEntities = userEntities;
	}

	@Override
	protected RootEntity doInBackground(String... params) {
		for (UserEntity userEntity : userEntities) {
			if (userEntity.getSide() != null) {

				// A user with a side must also have a role, since the role id is read here.
				AddUserToRoomCommand addUserToRoomCommand = new AddUserToRoomCommand(roomId, userEntity.getId(), userEntity.getSide
						().name(), userEntity.getRole().getId());
				RootEntity entity;
				try {
					entity = addUserToRoomCommand.execute();
					if (ErrorDialogUtils.isError(entity)) {
						setEntity(entity);
						cancel(false);
					}
				} catch (ApiException e) {
					LogUtils.error(TAG, e);
					// Keeps any error entity an earlier user produced; if there is none,
					// onCancelled receives null.
					setEntity(this.entity);
					cancel(false);
				}

			}
		}

		return null;
	}
}
