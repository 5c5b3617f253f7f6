package com.draderio.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.FontUtils;

/**
 * EditText with the app fonts (as in FTextView). A listener set with setOnDrawableClickListener
 * gets onCallBack() when the right compound drawable is tapped.
 */
public class FEditText extends EditText {

	private OnCallBackImpl onDrawableClickListener;

	public FEditText(Context context) {
		super(context);
		init(null);
	}

	public FEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public FEditText(Context context, AttributeSet attrs, int defStyle) {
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

	public void setOnDrawableClickListener(OnCallBackImpl onDrawableClickListener) {
		this.onDrawableClickListener = onDrawableClickListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		// A touch ending over the right drawable runs the listener instead of moving the cursor.
		if (onDrawableClickListener != null && right != null
				&& event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				onDrawableClickListener.onCallBack();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
