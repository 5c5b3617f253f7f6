/*
 * Links a member account by sending UserName and Password, with a RootEntity result.
 */
package com.draderio.core.api;

import com.draderio.core.entity.RootEntity;

public class LinkZipFormMemberCommand extends CommonCommand<RootEntity> {

	public LinkZipFormMemberCommand(String aUserName, String aPassword) {
		requestArguments.put("UserName", aUserName);
		requestArguments.put("Password", aPassword);
	}
}
