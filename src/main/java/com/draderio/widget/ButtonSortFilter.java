/*
 * Radio button with only an XML constructor, styled by the button_sort_filter theme attribute.
 */
package com.draderio.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.draderio.R;

public class ButtonSortFilter extends FRadioButton {

	public ButtonSortFilter(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.button_sort_filter);
	}

}
