/*
 * Two login type names as public static strings that are not final.
 */
package com.draderio.core.entity;

public class LoginType {
	public static String USER_INTERFACE = "UserInterface";
	public static String ACCOUNT_SERVER = "AccountServer";
}
