/*
 * Checkbox whose XML constructor applies the checkbox_small theme attribute as default style; the
 * three-argument constructor passes its style through.
 */
package com.draderio.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.draderio.R;

public class CheckBoxSmall extends FCheckBox {
	public CheckBoxSmall(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.checkbox_small);
	}

	public CheckBoxSmall(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
