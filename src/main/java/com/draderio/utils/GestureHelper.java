/*
 * Builds a new OnTouchListener on each call, and one listener can serve several rows. Each touch
 * first records the row in touchedView, then feeds the event to a GestureDetector. The detector is
 * created lazily on the first touch with that view's context. onDown returns true so the detector
 * keeps getting the rest of the gesture.
 */
package com.draderio.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.draderio.R;
import com.draderio.fragments.OnCallBackImpl;

/**
 * Touch handling for removable list rows: a tap hands the row's tag (its item) to the click
 * callback, a sideways swipe shows or hides the row's delete_btn.
 */
public class GestureHelper {
    /**
     * Minimum sideways travel in raw pixels, not dp, between the down and up events of a swipe.
     */
    private static final int SWIPE_MIN_DISTANCE = 60;

    public static View.OnTouchListener getGesture(final OnCallBackImpl clickCallback) {
        return new View.OnTouchListener() {
            private View touchedView;
            private GestureDetector detector;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (detector == null) {
                    detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            // Passes whatever the row's owner stored as its tag.
                            clickCallback.onCallBack(touchedView.getTag());
                            return true;
                        }

                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                            // A fling is ignored when the start event is missing, the finger moved
                            // less than 60 px sideways, or the fling was more vertical than
                            // horizontal. For example, dx 80 with velocities 900 x and 1200 y is
                            // ignored.
                            if (e1 == null || Math.abs(e2.getX() - e1.getX()) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < Math.abs(velocityY)) {
                                return false;
                            }
                            // The row must contain delete_btn. Each accepted swipe toggles it, so
                            // a second swipe hides it again.
                            View deleteButton = touchedView.findViewById(R.id.delete_btn);
                            deleteButton.setVisibility(deleteButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            return true;
                        }
                    });
                }
                touchedView = view;
                return detector.onTouchEvent(event);
            }
        };
    }
}
