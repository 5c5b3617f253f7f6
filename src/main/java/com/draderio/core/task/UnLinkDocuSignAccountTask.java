/*
 * Unlinks the user's DocuSign account. An OtherError whose message contains OwnsActiveEnvelope is
 * given the dedicated OwnsActiveEnvelope code.
 */
package com.draderio.core.task;

import com.draderio.core.api.UnlinkDocuSignAccountCommand;
import com.draderio.core.entity.Entity;
import com.draderio.core.entity.ErrorCode;
import com.draderio.core.entity.RootEntity;
import com.draderio.fragments.OnCallBackImpl;

public class UnLinkDocuSignAccountTask extends CommonCommandTask<RootEntity> {
	public UnLinkDocuSignAccountTask(OnCallBackImpl onCallBack) {
		super(new UnlinkDocuSignAccountCommand(), onCallBack);
	}

	@Override
	protected void overrideError(Entity entity) {
		// The code is checked first, so the message text is searched only for OtherError entities.
		if (entity.getErrorMessage().getCode() == ErrorCode.OtherError && entity.getErrorMessage().getMessage().contains("OwnsActiveEnvelope")) {
			entity.getErrorMessage().setCode(ErrorCode.OwnsActiveEnvelope);
		}
	}
}
