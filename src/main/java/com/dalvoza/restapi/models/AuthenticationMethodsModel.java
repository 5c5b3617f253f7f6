/*
 * Copies an AuthenticationMethod into serializable fields and rebuilds a new one from them.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.bizobj.AuthenticationMethod;

import java.util.Date;

// Supports compact serialization of the object graph
public class AuthenticationMethodsModel
{
	public String authenticationType;
	public String lastProvider;
	public Date lastTimestamp;
	/**
	 * The count travels as decimal text: the constructor formats the long with Long.toString, and
	 * buildAuthenticationMethod parses it back.
	 */
	public String totalCount;
	
	public AuthenticationMethodsModel(AuthenticationMethod auth)
	{
		authenticationType = auth.getAuthenticationType();
		lastProvider = auth.getLastProvider();
		lastTimestamp = auth.getLastTimestamp();
		totalCount = Long.toString(auth.getTotalCount());
	}
	
	/**
	 * Build the authentication method data object from this model.
	 */
	public AuthenticationMethod buildAuthenticationMethod()
	{
		AuthenticationMethod authMethod = new AuthenticationMethod();

		authMethod.setAuthenticationType(authenticationType);
		authMethod.setLastProvider(lastProvider);
		authMethod.setLastTimestamp(lastTimestamp);
		// Long.parseLong throws NumberFormatException when totalCount is null or not a whole
		// number. For example, a parsed "12" becomes 12L, but a response without the field fails
		// here.
		authMethod.setTotalCount(Long.parseLong(totalCount));
		
		return authMethod;
	}
}
