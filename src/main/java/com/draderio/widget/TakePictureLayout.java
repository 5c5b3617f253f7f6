/*
 * A LinearLayout with no behaviour of its own; both constructors pass straight to the superclass.
 */
package com.draderio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TakePictureLayout extends LinearLayout {

    public TakePictureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TakePictureLayout(Context context) {
        super(context);
    }
}
