/*
 * Builds a request with office, mobile and fax numbers; the fax goes under FaxNumber.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class UpdatePhonesCommand extends CommonCommand<RootEntity> {
	
	public UpdatePhonesCommand(String officePhone, String mobilePhone, String Fax) {
		
		requestArguments.put("MobilePhone", mobilePhone);
		requestArguments.put("OfficePhone", officePhone);
		requestArguments.put("FaxNumber", Fax);
	}
}
