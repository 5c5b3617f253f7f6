/*
 * Signals that the server is down for maintenance, passing a fixed message to the
 * DataProviderException base.
 */
package com.dalvoza.dataaccess;

public class ServerMaintenanceException extends DataProviderException
{
	private static final long serialVersionUID = -1848590553147936053L;

	public ServerMaintenanceException()
	{
		super("The server is currently down for maintenance.");
	}
	
}
