/*
 * FButton whose XML constructor applies the button_blue theme attribute as default style; the
 * other constructors pass through unchanged.
 */
package com.draderio.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.draderio.R;

public class ButtonBlue extends FButton {

	public ButtonBlue(Context context) {
		super(context);
	}

	public ButtonBlue(Context context, AttributeSet attrs) 	{
		super(context, attrs, R.attr.button_blue);
	}

	public ButtonBlue(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
