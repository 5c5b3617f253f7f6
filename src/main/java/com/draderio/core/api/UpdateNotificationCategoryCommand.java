/*
 * Builds a request that sets a notification category's email, phone-text and tablet-text flags,
 * each sent as "true" or "false".
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdateNotificationCategoryCommand extends CommonCommand<RootEntity> {
	
	public UpdateNotificationCategoryCommand
	(String categoryId, Boolean sendEMail, Boolean sendTextToPhone, Boolean sendTextToTablet) {
		
		requestArguments.put("CategoryId", categoryId);
		// All three Boolean flags must be non-null, because toString is called on each.
		requestArguments.put("SendEmail", sendEMail.toString());
		requestArguments.put("SendTextToPhone", sendTextToPhone.toString());
		requestArguments.put("SendTextToTablet", sendTextToTablet.toString());
	}
}
