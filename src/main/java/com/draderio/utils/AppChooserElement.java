package com.draderio.utils;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Define single item in chooser app dialog
 *
 */
public class AppChooserElement {
	/**
	 * Label and icon shown in a chooser list; appIntent targets one specific app.
	 */
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
