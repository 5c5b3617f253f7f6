/*
 * Linear layout whose orientation is fixed at construction from the static tablet flag: horizontal
 * on tablets, and vertical with children centered horizontally otherwise. Changing the flag later
 * does not affect layouts already built.
 */
package com.draderio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.draderio.core.entity.ProfileEntity;

public class AdaptiveLinearLayout extends LinearLayout {

	public AdaptiveLinearLayout(Context context) {
		this(context, null);
	}

	public AdaptiveLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (ProfileEntity.isTablet) {
			setOrientation(LinearLayout.HORIZONTAL);
		} else {
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL);
		}
	}
}
