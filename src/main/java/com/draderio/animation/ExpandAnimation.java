/*
 * Slides a panel with a TranslateAnimation that starts itself from its constructor and leaves the
 * margins unchanged while it plays. On end it sets the panel's left margin to panelWidth so the
 * panel stays where the slide left it, then calls the optional callback with null.
 */
package com.draderio.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.draderio.fragments.OnCallBackImpl;

public class ExpandAnimation extends TranslateAnimation implements Animation.AnimationListener {

    private LinearLayout slidingLayout;

    int panelWidth;

    OnCallBackImpl endAnimationCallback;

    public ExpandAnimation(final LinearLayout v, final int panelWidth, final int duration, final int fromXType, final float fromXValue, final int toXType, final float toXValue, final int fromYType, final float fromYValue, final int toYType, final float toYValue, OnCallBackImpl endAnimationCallback) {
        super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
        this.slidingLayout = v;
        this.endAnimationCallback = endAnimationCallback;
        this.panelWidth = panelWidth;
        setDuration(duration);
        // Fill-after is off, so the resting position comes from the margin set in onAnimationEnd
        // rather than from the animation.
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(this);

        slidingLayout.startAnimation(this);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The panel's parent must be a RelativeLayout, since its layout params are cast to that
        // type.
        final RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) slidingLayout.getLayoutParams();
        // Margins are in pixels, so a panelWidth of 300 becomes a 300 px left margin.
        params.leftMargin = panelWidth;

        // The animation is cleared before the new params apply, so the view is not drawn with the
        // translation added to its new margin.
        slidingLayout.clearAnimation();
        slidingLayout.setLayoutParams(params);
        slidingLayout.requestLayout();

        if (endAnimationCallback != null) {
            endAnimationCallback.onCallBack(null);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
