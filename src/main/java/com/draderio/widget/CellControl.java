/*
 * Builds a labelled row: always a caption text view, then either a read-only data text view or a
 * single-line edit field, chosen by whether the XML hint attribute is set. All styling comes from
 * the CellControl styleable, read once in the constructor; without XML attributes only an unstyled
 * caption is added. Values are written with setDataTextView and read with getDataTextView, which
 * go to different child views.
 */
package com.draderio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.draderio.R;
import com.draderio.core.entity.ProfileEntity;

import org.apache.commons.lang.StringUtils;

public class CellControl extends LinearLayout {

	/**
	 * All three children are always created, but only the caption and one of the two data views
	 * are added to the row.
	 */
	private final FTextView captionTextView;
	private final FTextView dataTextView;
	private final FEditText dataEditText;

	public CellControl(final Context context) {
		this(context, null);
	}

	public CellControl(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		captionTextView = new FTextView(context);
		dataTextView = new FTextView(context);
		dataEditText = new FEditText(context);

		addView(captionTextView);

		setClickable(false);
		setFocusable(false);

		TypedArray a;
		// The whole styled setup, including adding a data view, runs only when the row is inflated
		// from XML.
		if (attrs != null) {
			a = context.getTheme().obtainStyledAttributes(attrs,
					R.styleable.CellControl, 0, 0);

			try {
				final LinearLayout.LayoutParams dataParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				dataParams.rightMargin = getResources().getDimensionPixelSize(
						R.dimen.normal_padding);
				captionTextView.setLayoutParams(dataParams);
				captionTextView.setTextAppearance(context,
						android.R.style.TextAppearance_Widget_Button);
				captionTextView.setText(a.getString(0));
				captionTextView.setStyle(1);
				// The default is WRAP_CONTENT, which is negative, so only an explicit positive
				// width passes the check, and it is applied on tablets only.
				final int width = a.getDimensionPixelSize(2, ViewGroup.LayoutParams.WRAP_CONTENT);

				if (width > 0) {
					if (ProfileEntity.isTablet) {
						// tablet mode
						captionTextView.setWidth(width);
					}
				}

				captionTextView.setCompoundDrawablesWithIntrinsicBounds(
						a.getDrawable(3), null, null, null);
				captionTextView.setCompoundDrawablePadding(10);
				captionTextView.setTextColor(getResources().getColor(R.color.black));
				captionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						a.getDimension(1,
								captionTextView.getTextSize()));
				captionTextView.setDuplicateParentStateEnabled(true);

				final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				final String dataHint = a.getString(6);
				// An empty or missing hint selects the read-only text view; any hint text selects
				// the edit field instead.
				if (StringUtils.isEmpty(dataHint)) {
					dataTextView.setLayoutParams(layoutParams);

					dataTextView.setTextColor(getResources().getColor(R.color.dark_blue2));

					dataTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							a.getDimension(1,
									dataTextView.getTextSize()));
					// A gravity attribute wins; without it, tablets align left and phones align
					// right.
					int gravity = a.getInteger(7, ProfileEntity.isTablet ? Gravity.LEFT : Gravity.RIGHT);
					dataTextView.setGravity(gravity);

					dataTextView.setDuplicateParentStateEnabled(true);
					addView(dataTextView);

				} else {
					dataEditText.setLayoutParams(layoutParams);

					dataEditText.setTextColor(getResources().getColor(R.color.royal_blue1));

					dataEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							a.getDimension(1,
									dataEditText.getTextSize()));
					int gravity = a.getInteger(7, ProfileEntity.isTablet ? Gravity.LEFT : Gravity.RIGHT);
					dataEditText.setGravity(gravity);

					dataEditText.setDuplicateParentStateEnabled(true);

					dataEditText.setHint(dataHint);
					dataEditText.setBackgroundColor(context.getResources().getColor(R.color.transparent));
					dataEditText.setSingleLine(true);
					dataEditText.setBackgroundDrawable(null);
					addView(dataEditText);

				}

				// Applies to the edit field even when it was not added; on phones this right
				// gravity overrides any gravity attribute given for it.
				dataEditText.setEllipsize(TextUtils.TruncateAt.END);
				if(!ProfileEntity.isTablet) {
					dataEditText.setGravity(Gravity.RIGHT);
				}
			} finally {
				// Recycling in finally releases the TypedArray even if a lookup above throws.
				a.recycle();
			}
		}
	}

	/**
	 * Reads the edit field, not the text view that setDataTextView writes to.
	 */
	public String getDataTextView() {
		return dataEditText.getText().toString();
	}

	public void setDataTextView(String stringData) {
		dataTextView.setText(stringData);
		refreshView(dataTextView);
	}

	/**
	 * Invalidates and relayouts both the child and this row so that changed text length is
	 * measured again.
	 */
	private void refreshView(View view) {
		view.invalidate();
		view.requestLayout();
		invalidate();
		requestLayout();
	}

	public FEditText getDataEditText() {
		return dataEditText;
	}
}
