/*
 * TextView that applies the app's fonts and default sizing from layout attributes.
 */
package com.draderio.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.utils.FontUtils;

/**
 * Picks the regular or bold app font in setStyle.
 */
public class FTextView extends TextView {

	public static int REGULAR_FONT = 0;
	public static int BOLD_FONT = 1;

	public FTextView(Context theContext) {
		super(theContext);
		init(null);
	}

	public FTextView(Context theContext, AttributeSet theAttributeSet) {
		super(theContext, theAttributeSet);
		init(theAttributeSet);
	}

	public FTextView(Context theContext, AttributeSet theAttributeSet,
			int theDefaultStyle) {
		super(theContext, theAttributeSet, theDefaultStyle);
		init(theAttributeSet);
	}

	private void init(AttributeSet theAttributeSet) {
		int theStyle = REGULAR_FONT;
		if (theAttributeSet != null) {
			String textSize = theAttributeSet.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize");
			if ((textSize == null) || (textSize.startsWith("@"))) {
				// A missing textSize, or one given as a resource reference, is resolved to a
				// dimension with default_text_size as the fallback. It is applied in pixels. A
				// literal size such as 14sp is left to TextView.
				int resourceSize = theAttributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "textSize", R.dimen.default_text_size);
				// In the layout editor the resource lookup is skipped, and the style below stays
				// regular.
				if (!isInEditMode()) {
					Resources resources = getContext().getResources();
					float size = resources.getDimension(resourceSize);
					setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				}
			}
			int gValue = theAttributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/com.draderio", "dataTextGravity", Gravity.NO_GRAVITY);
			// -2 marks the default data text gravity: left on tablets, centered otherwise
			if (gValue == -2) {
				int res = ProfileEntity.isTablet ? Gravity.LEFT : Gravity.CENTER;
				setGravity(res);
			}
			if (!this.isInEditMode()) {
				// Android's textStyle flag value 1 means bold. Any other value, including bold
				// combined with italic (3), gets the regular font.
				theStyle = theAttributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", REGULAR_FONT);
			}
		}
		setStyle(theStyle);
	}

	public void setStyle(int theStyle) {
		if (theStyle == BOLD_FONT) {
			setTypeface(FontUtils.getFontBold());
		} else {
			setTypeface(FontUtils.getFont());
		}
	}
}
