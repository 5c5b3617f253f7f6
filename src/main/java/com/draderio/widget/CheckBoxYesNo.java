/*
 * Checkbox with only an XML constructor, styled by the checkbox_yes_no theme attribute.
 */
package com.draderio.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.draderio.R;

public class CheckBoxYesNo extends FCheckBox {

	public CheckBoxYesNo(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.checkbox_yes_no);
	}

}
