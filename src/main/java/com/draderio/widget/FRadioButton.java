/*
 * Constructors route through init, which reads android:textStyle when attributes exist and the
 * view is not in edit mode, falling back to the regular value, then applies it via setStyle. Only
 * a textStyle equal to the bold constant chooses the bold font; bold|italic (3) falls to the
 * regular one. setStyle can switch fonts later.
 */
package com.draderio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.draderio.utils.FontUtils;

/**
 * RadioButton with the app fonts: textStyle bold (1) gets the bold font, everything else the regular
 * one, as in FTextView.
 */
public class FRadioButton extends RadioButton {

	public FRadioButton(Context context) {
		super(context);
		init(null);
	}

	public FRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public FRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		int theStyle = FTextView.REGULAR_FONT;
		if (attrs != null && !isInEditMode()) {
			theStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", FTextView.REGULAR_FONT);
		}
		setStyle(theStyle);
	}

	public void setStyle(int theStyle) {
		if (theStyle == FTextView.BOLD_FONT) {
			setTypeface(FontUtils.getFontBold());
		} else {
			setTypeface(FontUtils.getFont());
		}
	}
}
