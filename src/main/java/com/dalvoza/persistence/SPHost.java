/*
 * Keeps the server host in SharedPreferences, falling back to a fixed default URL when none was
 * saved.
 */
package com.dalvoza.persistence;

import android.content.SharedPreferences;

public class SPHost implements IHost {

	// Constants
	private static final String HOST = "Host";
	private static final String DEFAULT_HOST = "https://na2.docusign.net/";

	// Fields
	private SharedPreferences m_SharedPrefs;

	// ctor
	public SPHost(SharedPreferences sp) {
		m_SharedPrefs = sp;
	}
	
	// methods
	@Override
	public void setHost(String host) {

		// clear and commit saved host on set
		final SharedPreferences.Editor sp = m_SharedPrefs.edit();
		// clear() drops every key in this preferences file, not just the host, so the file should
		// hold nothing else.
		sp.clear();
		sp.putString(HOST, host);
		sp.commit();

	}

	@Override
	public String getHost() {
		// Before any setHost call, or after the file is cleared elsewhere, this returns
		// DEFAULT_HOST.
		return m_SharedPrefs.getString(HOST, DEFAULT_HOST);
	}

}
