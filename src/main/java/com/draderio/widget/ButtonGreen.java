/*
 * FButton whose XML constructor applies the button_green theme attribute as default style; the
 * other constructors pass through unchanged.
 */
package com.draderio.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.draderio.R;

public class ButtonGreen extends FButton {

	public ButtonGreen(Context context) {
		super(context);
	}

	public ButtonGreen(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.button_green);
	}

	public ButtonGreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
