/*
 * FButton whose XML constructor applies the button_green_small theme attribute as default style;
 * the context-only and explicit-style constructors pass through unchanged.
 */
package com.draderio.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.draderio.R;

public class ButtonGreenSmall extends FButton {
	public ButtonGreenSmall(Context context) {
		super(context);
	}

	public ButtonGreenSmall(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.button_green_small);
	}

	public ButtonGreenSmall(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
