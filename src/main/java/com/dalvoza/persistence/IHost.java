/*
 * Reads and stores the server host string.
 */
package com.dalvoza.persistence;

public interface IHost {
	public void setHost(String host);
	public String getHost();
}
