/*
 * Holds a parsed error body and turns it into the matching DataProviderException through
 * buildException.
 */
package com.dalvoza.restapi.models;

import com.dalvoza.dataaccess.AuthenticationException;
import com.dalvoza.dataaccess.DataProviderException;
import com.dalvoza.dataaccess.EnvelopeAllowanceException;
import com.dalvoza.restapi.RESTException;
import com.google.gson.annotations.SerializedName;

// Supports compact serialization of error data
public class ErrorDetailsModel
{
	/**
	 * The JSON key errorCode is mapped onto this enum field.
	 */
	@SerializedName("errorCode")
	public RESTException.ErrorCode code;
	
	public String message;
	
	public DataProviderException buildException()
	{
		DataProviderException e;
		
		// A missing code becomes a RESTException with UNKNOWN_ERROR.
		if (code == null)
			e = new RESTException(message, RESTException.ErrorCode.UNKNOWN_ERROR);
		else
		{
			switch(code)
			{
				// Two codes map to their own exception types, and any other code is kept inside a
				// RESTException.
				case ENVELOPE_ALLOWANCE_EXCEEDED:
					e = new EnvelopeAllowanceException(message);
					break;
					
				case USER_AUTHENTICATION_FAILED:
					e = new AuthenticationException(message);
					break;
					
				default:
					e = new RESTException(message, code);
			}
		}
		
		return e;
	}
}
