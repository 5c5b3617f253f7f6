/*
 * Links a zipForm member account with a user name and password. A BadCredentials error is renamed
 * to ZipFormBadCredentials; other codes pass through unchanged.
 */
package com.draderio.core.task;

import com.draderio.core.api.LinkZipFormMemberCommand;
import com.draderio.core.entity.Entity;
import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.RootEntity;
import com.draderio.fragments.OnCallBackImpl;

public class LinkZipFormMemberTask extends CommonCommandTask<RootEntity> {

	public LinkZipFormMemberTask(final String userName, final String password, OnCallBackImpl onCallBack) {
		super(new LinkZipFormMemberCommand(userName, password), onCallBack);
	}

	@Override
	protected void overrideError(Entity entity) {
		// Runs only on error entities, so the stored entity carries the more specific code when it
		// reaches the handler.
		if (entity.getErrorMessage().getCode() == ErrorCode.BadCredentials) {
			entity.getErrorMessage().setCode(ErrorCode.ZipFormBadCredentials);
		}
	}
}
