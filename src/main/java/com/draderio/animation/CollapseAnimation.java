/*
 * Slides a panel with a TranslateAnimation that starts itself from its constructor, so creating
 * the object is what runs it. Before starting, it sets the panel's left and right margins to zero;
 * when it ends, it only calls the optional callback with null.
 */
package com.draderio.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draderio.fragments.OnCallBackImpl;

public class CollapseAnimation extends TranslateAnimation implements Animation.AnimationListener {

    private LinearLayout slidingLayout;

    int panelWidth;

    OnCallBackImpl endAnimationCallback;

    public CollapseAnimation(final LinearLayout v, final int panelWidth, final int duration, final int fromXType, final float fromXValue, final int toXType, final float toXValue, final int fromYType, final float fromYValue, final int toYType, final float toYValue, OnCallBackImpl endAnimationCallback) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        this.slidingLayout = v;
        this.endAnimationCallback = endAnimationCallback;
        this.panelWidth = panelWidth;
        setDuration(duration);
        // Without fill-after the view drops the translation when the animation ends and rests at
        // its laid-out position, which the zeroed margins define.
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(this);
        // The panel's parent must be a RelativeLayout, since its layout params are cast to that
        // type.
        final RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) slidingLayout.getLayoutParams();
        params.rightMargin = 0;
        params.leftMargin = 0;
        slidingLayout.setLayoutParams(params);
        // The margins are applied before startAnimation, so the slide plays against the already
        // collapsed layout.
        slidingLayout.requestLayout();
        slidingLayout.startAnimation(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The callback is optional; when it is null the end is not reported.
        if (endAnimationCallback != null) {
            endAnimationCallback.onCallBack(null);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
