/*
 * Changes the password from the old value to the new one and remaps generic server errors to
 * password-specific codes.
 */
package com.draderio.core.task;

import com.draderio.core.api.UpdatePasswordCommand;
import com.draderio.core.entity.Entity;
import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.RootEntity;
import com.draderio.fragments.OnCallBackImpl;

public class UpdatePasswordTask extends CommonCommandTask<RootEntity> {
	public UpdatePasswordTask(String oldPassword, String newPassword, OnCallBackImpl onCallBack) {
		super(new UpdatePasswordCommand(oldPassword, newPassword), onCallBack);
	}

	@Override
	protected void overrideError(Entity entity) {
		// AccessDenied becomes OldPasswordIncorrect and BadData becomes NewPasswordInvalid; every
		// other code is left as it is.
		if (entity.getErrorMessage().getCode() == ErrorCode.AccessDenied) {
			entity.getErrorMessage().setCode(ErrorCode.OldPasswordIncorrect);
		} else if (entity.getErrorMessage().getCode() == ErrorCode.BadData) {
			entity.getErrorMessage().setCode(ErrorCode.NewPasswordInvalid);
		}
	}
}
