package com.draderio.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;

import com.draderio.dialog.SimpleDialog;

/**
 * Final Api for using dialogs
 */
public final class DialogUtils {
	
	/**
	 * Create simple dialog
	 * 
	 * @param context - Activity context
	 * @param title - Header 
	 * @param message - text to show as message
	 */

	public static SimpleDialog create(Context context, String title, String message) {
		// Every overload builds a SimpleDialog with the same fixed flags (true, false) and no
		// listener; nothing is shown until the caller calls show().
		return new SimpleDialog(context, title, message, true, false, null);
	}
	
	/**
	 * Create simple dialog
	 * 
	 * @param context - Activity context
	 * @param title - Header 
	 * @param message - styled text to show as message
	 */
	public static SimpleDialog create(Context context, String title, Spanned message) {
		return new SimpleDialog(context, title, message, true, false, null);
	}
	
	/**
	 * Create simple dialog
	 * 
	 * @param context - Activity context
	 * @param title - text resource to show as title
	 * @param message - text resource to show as message
	 */
	public static SimpleDialog create(Context context, int title, int message) {
		// Both ids are resolved right away, so they must be valid string resources for this
		// context.
		return new SimpleDialog(context, context.getString(title), context.getString(message), true, false, null);
	}
	
	/**
	 * Create simple dialog
	 * 
	 * @param context - Activity context
	 * @param title - text resource to show as title
	 * @param message - text to show as message
	 */
	public static SimpleDialog create(Context context, int title, String message) {
		// Only the title is a resource id here; the message is passed through as given.
		return new SimpleDialog(context, context.getString(title), message, true, false, null);
	}
}
