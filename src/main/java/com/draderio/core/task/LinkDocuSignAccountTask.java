/*
 * Links a DocuSign account with a user name and password. A BadCredentials error is renamed to
 * DocuSignBadCredentials, so the error handler sees a DocuSign-specific code.
 */
package com.draderio.core.task;

import com.draderio.core.api.LinkDocuSignAccountCommand;
import com.draderio.core.entity.DocuSignInfo;
import com.draderio.core.entity.Entity;
import com.draderio.core.entity.ErrorCode;
import com.draderio.fragments.OnCallBackImpl;

public class LinkDocuSignAccountTask extends CommonCommandTask<DocuSignInfo> {
	public LinkDocuSignAccountTask(String userName, String password, OnCallBackImpl onCallBack) {
		super(new LinkDocuSignAccountCommand(userName, password), onCallBack);
	}

	@Override
	protected void overrideError(Entity entity) {
		// Any other error code passes through unchanged.
		if(entity.getErrorMessage().getCode() == ErrorCode.BadCredentials){
			entity.getErrorMessage().setCode(ErrorCode.DocuSignBadCredentials);
		}
	}
}
