/*
 * Builds the persistence interfaces over a given SharedPreferences or Bundle.
 */
package com.dalvoza.persistence;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.Serializable;

public class ObjectPersistenceFactory {
	
	//fields
	static ILoggedInUser s_LoggedInUser;
	
	//methods
	public static ILoggedInUser buildILoggedInUser(SharedPreferences sp) {
		// A cached s_LoggedInUser is returned when set, ignoring sp; otherwise each call wraps sp
		// in a new SPLoggedInUser.
		return s_LoggedInUser != null ? s_LoggedInUser : new SPLoggedInUser(sp);
	}
	
	public static <T extends Serializable> ISerializable<T> buildISerializable(Bundle b) {
		// T is chosen by the caller, so the same Bundle can be wrapped for any Serializable type.
		return new BundleSerializable<T>(b);
	}
	
	public static ITempFiles buildITempFiles(SharedPreferences sp) {
		return new SPTempFiles(sp);
	}
	
	public static IHost buildIHost(SharedPreferences sp) {
		return new SPHost(sp);
	}
	
	public static ISharing buildISharing(SharedPreferences sp) {
		return new SPSharing(sp);
	}
	
	public static ILogin buildILogin(SharedPreferences sp) {
		return new SPLogin(sp);
	}
	
}
