/*
 * Shows a popup with an optional title and a content area beside a target rectangle on screen,
 * with an arrow aimed at the rectangle's center. The constructor inflates the layout, hides the
 * title header for R.string.empty, hides both buttons, and reads the arrow size from the up-arrow
 * drawable. Each show call first reveals a dimming overlay, either the dialog's app_view or the
 * TabsFragment dark frame, and the dismiss listener hides that same overlay again. Placement
 * measures the content, centers it on the target, clamps it to the screen or dialog bounds, and
 * moves the visible arrow so it still points at the target.
 */
package com.draderio.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.dialog.BaseDialogFragment;
import com.draderio.fragments.TabsFragment;
import com.draderio.helper.Helper;

public class SimplePopup extends DTRPopup {
    /**
     * With TOP_DOWN_POSITION the popup sits above or below the target with a vertical arrow; any
     * other position value places it left or right with a sideways arrow.
     */
    public static final int TOP_DOWN_POSITION = 1;
    public static final int LEFT_RIGHT_POSITION = 2;

    protected TextView titleTextView;
    protected Button left, right;
    protected Context context;
    protected View root;
    protected BaseDialogFragment dialog;
    protected LinearLayout contentLayout;
    protected View arrowLeft, arrowRight, arrowUp, arrowDown;

    protected int arrowWidth, arrowHeight, position;
    /**
     * Minimum top edge for side placement; it starts in dp and the constructor replaces it with
     * its pixel value.
     */
    private int yMinOffset = 25;

    public SimplePopup(Context context, int position, int titleResId) {
        this(context, position, titleResId, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, null);
    }

    public SimplePopup(Context context, int position, int titleResId, BaseDialogFragment dialog) {
        this(context, position, titleResId, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, dialog);
    }

    public SimplePopup(Context context, int position, int titleResId, int width, int height, final BaseDialogFragment dialog) {
        super(width, height, true);

        // The context must be an Activity, because its inflater is used here and its window
        // manager is used in showAtLocation.
        root = ((Activity) context).getLayoutInflater().inflate(R.layout.simple_popup_layout, null, false);
        setContentView(root);
        this.context = context;
        this.dialog = dialog;
        this.position = position;
        titleTextView = (TextView) root.findViewById(R.id.title_text);
        yMinOffset = Helper.convertDpToPixel(yMinOffset);
        View popupHeader = root.findViewById(R.id.popup_header);

        if (titleTextView != null)
            titleTextView.setText(titleResId);
        if (popupHeader != null)
            popupHeader.setVisibility(titleResId == R.string.empty ? View.GONE : View.VISIBLE);

        left = (Button) root.findViewById(R.id.left_button);
        right = (Button) root.findViewById(R.id.right_button);
        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);

        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes whichever overlay showAtLocation revealed: the dialog's app_view when a
                // dialog was given, otherwise the shared dark frame.
                if (dialog != null)
                    dialog.getView().findViewById(R.id.app_view).setVisibility(View.GONE);
                else
                    TabsFragment.hideDarkFrame();
            }
        });

        contentLayout = (LinearLayout) root.findViewById(R.id.popup_content);

        arrowUp = root.findViewById(R.id.arrow_up);
        arrowDown = root.findViewById(R.id.arrow_down);
        arrowLeft = root.findViewById(R.id.arrow_left);
        arrowRight = root.findViewById(R.id.arrow_right);

        // The up-arrow's intrinsic size is used for every arrow; for the side arrows the width is
        // applied vertically and the height horizontally.
        Drawable d = context.getResources().getDrawable(R.drawable.arrow_up_white);
        arrowWidth = d.getIntrinsicWidth();
        arrowHeight = d.getIntrinsicHeight();
    }


    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public void showAtLocation(View view, View parent, int gravity) {
        int[] location = new int[2];
        // The view's screen position and size become the target rectangle, so the arrow points at
        // the view's center.
        view.getLocationOnScreen(location);
        showAtLocation(parent, gravity, location[0], location[1], view.getWidth(), view.getHeight());
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // A zero-sized target makes the given point itself the center.
        showAtLocation(parent, gravity, x, y, 0, 0);
    }

    public void showAtLocation(View parent, int gravity, int x, int y, int requiredWidth, int requiredHeight) {
        if (dialog != null) {
            View window = dialog.getView().findViewById(R.id.app_view);
            // Sizes the overlay to the dialog: when 1.1 times the dialog height exceeds
            // Helper.HEIGHT it fills the parent, otherwise it matches the dialog height; for
            // example 1800 × 1.1 = 1980 against 1920 gives MATCH_PARENT.
            window.setLayoutParams(new RelativeLayout.LayoutParams(dialog.getView().getWidth(), dialog.getView().getHeight() * 1.1 > Helper.HEIGHT ? LinearLayout.LayoutParams.MATCH_PARENT : dialog.getView().getHeight()));
            window.setVisibility(View.VISIBLE);
        } else
            TabsFragment.showDarkFrame();

        Point screenSize = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Inside a dialog, clamping and the half-screen tests use the dialog view's size instead
        // of the display size.
        if (dialog != null) {
            screenSize.x = dialog.getView().getWidth();
            screenSize.y = dialog.getView().getHeight();
        }

        int centerX = x + requiredWidth / 2;
        int centerY = y + requiredHeight / 2;
        // A target in the lower half puts the popup above it, and a target in the right half puts
        // it to the left.
        boolean onTopOfScreen = y > (screenSize.y / 2);
        boolean onLeftOfScreen = x > (screenSize.x / 2);

        // The measured size is needed before showing so the popup can be centered and clamped.
        root.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        Point position = new Point();
        position.x = centerX - root.getMeasuredWidth() / 2;
        position.y = centerY - root.getMeasuredHeight() / 2;

        if (this.position == TOP_DOWN_POSITION) {
            int arrowLeftPadding = root.getMeasuredWidth() / 2 - arrowWidth / 2;
            position.x = centerX - root.getMeasuredWidth() / 2;
            // Clamping moves the popup but not the target, so the arrow padding is recomputed from
            // the popup's new left edge; width 600, centerX 200 and arrowWidth 40 give x = -100,
            // so x becomes 0 and the padding 180.
            if (position.x < 0) {
                position.x = 0;
                arrowLeftPadding = centerX - arrowWidth / 2;
            }
            else if ((position.x + root.getMeasuredWidth()) > screenSize.x) {
                position.x = screenSize.x - root.getMeasuredWidth();
                arrowLeftPadding = centerX - position.x - arrowWidth / 2;
            }

            if (onTopOfScreen) {
                arrowDown.setVisibility(View.VISIBLE);
                arrowUp.setVisibility(View.GONE);
                // The popup's bottom ends one arrow height above the target's top, leaving room
                // for the downward arrow.
                position.y = y - root.getMeasuredHeight() - arrowHeight;
                arrowDown.setPadding(arrowLeftPadding, 0, 0, 0);
            } else {
                arrowUp.setVisibility(View.VISIBLE);
                arrowDown.setVisibility(View.GONE);
                position.y = y + requiredHeight;
                arrowUp.setPadding(arrowLeftPadding, 0, 0, 0);
            }
        }

        else {
            int arrowLeftPadding = root.getMeasuredHeight() / 2 - arrowWidth / 2;
            position.y = centerY - root.getMeasuredHeight() / 2;
            // Keeps the popup at least yMinOffset pixels from the top, shifting the arrow by the
            // same amount so it stays on the target's center.
            if (position.y < yMinOffset) {
                position.y = yMinOffset;
                arrowLeftPadding = centerY - arrowWidth / 2 - yMinOffset;
            }
            else if ((position.y + root.getMeasuredHeight()) > screenSize.y) {
                position.y = screenSize.y - root.getMeasuredHeight();
                arrowLeftPadding = centerY - position.y - arrowWidth / 2;
            }

            if (onLeftOfScreen) {
                arrowRight.setVisibility(View.VISIBLE);
                arrowLeft.setVisibility(View.GONE);
                // The arrow height serves as the horizontal gap, leaving room for the
                // right-pointing arrow between popup and target.
                position.x = x - root.getMeasuredWidth() - arrowHeight;
                arrowRight.setPadding(0, arrowLeftPadding, 0, 0);
            } else {
                arrowLeft.setVisibility(View.VISIBLE);
                arrowRight.setVisibility(View.GONE);
                position.x = x + requiredWidth;
                arrowLeft.setPadding(0, arrowLeftPadding, 0, 0);
            }
        }

        // Hands the computed top-left corner, with the caller's gravity, to the base popup.
        super.showAtLocation(parent, gravity, position.x, position.y);
    }
}
