/*
 * PopupWindow subclass with two constructors. The first leaves the content view null.
 */
package com.draderio.widget;

import android.view.View;
import android.widget.PopupWindow;

public class DTRPopup extends PopupWindow {

	public DTRPopup(int width, int height, boolean focusable) {
		super(null, width, height, focusable);
	}

	public DTRPopup(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
	}
}
