/*
 * Shared constants: the UTF-8 charset name, an API label, the tab tag prefix and the indices 0 to
 * 5 of the main tabs.
 */
package com.draderio;

public class Constants {
    public static final String CHARSET_UTF_8 = "UTF-8";
    public static final String API = "API";
    public static final String TAB_TAG_PREFIX = "TAB";

    public static final int TAB_INBOX = 0;
    public static final int TAB_MY_DOCS = 1;
    public static final int TAB_TRANSACTION = 2;
    public static final int TAB_NETWORK = 3;
    public static final int TAB_SETTINGS = 4;
    public static final int TAB_DASHBOARD = 5;
}
