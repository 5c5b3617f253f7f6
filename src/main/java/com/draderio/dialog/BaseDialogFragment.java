package com.draderio.dialog;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Base of the app's dialogs. dialogHeight holds the height of the dialog's view once it has been
 * laid out (0 before), so popups shown over the dialog can cover it.
 */
public class BaseDialogFragment extends DialogFragment {

    public int dialogHeight;

    /**
     * Records the view's height in dialogHeight at its first draw with a non-zero height.
     */
    public void addPreDrawListener(final View v) {
        v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (v.getHeight() > 0) {
                    dialogHeight = v.getHeight();
                    v.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }
}
