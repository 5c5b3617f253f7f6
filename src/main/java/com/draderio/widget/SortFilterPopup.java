/*
 * Wraps a caller-built view in a popup with a title header, two optional buttons and an up or down
 * arrow, and shows it under a dimming overlay. It can open as a drop-down under an anchor or at a
 * spot computed from an anchor inside a parent. The constructor sets the title, hides the header
 * for R.string.empty, grows a fixed height through correctHeight, and installs a dismiss listener
 * that hides the same overlay the show methods reveal. Both show paths compute a horizontal arrow
 * offset so the arrow points at the anchor even when the screen or dialog edge pushes the popup
 * sideways.
 */
package com.draderio.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.ProfileEntity;
import com.draderio.dialog.BaseDialogFragment;
import com.draderio.fragments.TabsFragment;
import com.draderio.helper.Helper;

import java.util.Timer;
import java.util.TimerTask;

public class SortFilterPopup extends DTRPopup {
    /**
     * Arrow height in pixels, computed once from 19dp when the class loads; correctHeight adds it
     * to the popup height.
     */
    public static int ARROW_HEIGHT = Helper.convertDpToPixel(19.0F);

    private BaseDialogFragment dialog;
    private FButton left, right;
    private View root, popupHeader;
    private OnDismissListener defaultOnDismissListener;

    public SortFilterPopup(View root, int titleResId) {
        this(root, titleResId, null);
    }

    public SortFilterPopup(View root, int titleResId, BaseDialogFragment dialog) {
        // The height here is WRAP_CONTENT, which is negative, so correctHeight leaves it
        // unchanged.
        this(root, titleResId, dialog, ProfileEntity.getContext().getResources().getDimensionPixelSize(R.dimen.sort_filter_popup_width), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public SortFilterPopup(View root, int titleResId, BaseDialogFragment dialog, Integer width, Integer height) {
        // A null width falls back to the sort_filter_popup_width dimension and a null height to
        // max_popup_height; that maximum then grows in correctHeight and is capped back to the
        // same value.
        super(root, width == null ? ProfileEntity.getContext().getResources().getDimensionPixelSize(R.dimen.sort_filter_popup_width) : width,
                height == null ? ProfileEntity.getContext().getResources().getDimensionPixelSize(R.dimen.max_popup_height) : height, true);
        this.dialog = dialog;
        this.root = root;
        TextView titleTextView = (TextView) root.findViewById(R.id.title_text);
        popupHeader = root.findViewById(R.id.popup_header);
        if (titleTextView != null)
            titleTextView.setText(titleResId);
        if (popupHeader != null)
            popupHeader.setVisibility(titleResId == R.string.empty ? View.GONE : View.VISIBLE);
        correctHeight();

        left = (FButton) root.findViewById(R.id.left_button);
        right = (FButton) root.findViewById(R.id.right_button);
        Helper.setVisibility(left, View.GONE);
        Helper.setVisibility(right, View.GONE);

        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        // Kept in a field so callers that set their own dismiss listener can still run it through
        // getDefaultOnDismissListener and hide the overlay.
        defaultOnDismissListener = new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dialog != null)
                    dialog.getView().findViewById(R.id.app_view).setVisibility(View.GONE);
                else
                    TabsFragment.hideDarkFrame();
            }
        };
        setOnDismissListener(defaultOnDismissListener);
    }

    public PopupWindow.OnDismissListener getDefaultOnDismissListener() {
        return defaultOnDismissListener;
    }

    /**
     * Only positive fixed heights are adjusted, so WRAP_CONTENT and MATCH_PARENT pass through
     * unchanged. The height grows by the visible header, the arrow and 7dp of padding on each
     * side, then is capped at max_popup_height; at density 2, a height of 300 with a 96-pixel
     * header gives 300 + 96 + 38 + 28 = 462.
     */
    public void correctHeight() {
        int height = getHeight();
        if (height > 0) {
            if (popupHeader != null && popupHeader.getVisibility() == View.VISIBLE)
                height += ProfileEntity.getContext().getResources().getDimensionPixelSize(R.dimen.control_header_height);
            height += ARROW_HEIGHT + (Helper.convertDpToPixel(7.0F)) * 2;
            int maxHeight = ProfileEntity.getContext().getResources().getDimensionPixelSize(R.dimen.max_popup_height);
            setHeight(height > maxHeight ? maxHeight : height);
        }
    }

    /**
     * Both buttons start hidden; setting a title resource and a listener also makes the button
     * visible.
     */
    public void setLeftButton(int title, View.OnClickListener clickListener) {
        left.setVisibility(View.VISIBLE);
        left.setText(title);
        left.setOnClickListener(clickListener);
    }

    public void setRightButton(int title, View.OnClickListener clickListener) {
        right.setVisibility(View.VISIBLE);
        right.setText(title);
        right.setOnClickListener(clickListener);
    }

    @Override
    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    public void showAsDropDown(final Activity activity, final View anchor, int delay) {
        // Timer runs its task on a background thread, so the show is posted to the activity's UI
        // thread; cancelling inside the task ends the timer thread after this single run, and each
        // call creates a new Timer.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAsDropDown(anchor);
                    }
                });
            }
        }, delay);
    }

    @Override
    public void showAsDropDown(View anchor, int xOffset, int yOffset) {
        if (dialog != null) {
            View window = dialog.getView().findViewById(R.id.app_view);
            // Overlay height is MATCH_PARENT when 1.1 times the dialog view height exceeds
            // Helper.HEIGHT, otherwise the dialog's dialogHeight when positive, else the view's
            // height.
            window.setLayoutParams(new RelativeLayout.LayoutParams(dialog.getView().getWidth(), dialog.getView().getHeight() * 1.1 > Helper.HEIGHT ? LinearLayout.LayoutParams.MATCH_PARENT : dialog.dialogHeight > 0 ? dialog.dialogHeight : dialog.getView().getHeight()));
            window.setVisibility(View.VISIBLE);
        } else
            TabsFragment.showDarkFrame();
        // The arrow math uses the configured popup width rather than getWidth.
        int width = ProfileEntity.getContext().getResources().getDimensionPixelSize(R.dimen.sort_filter_popup_width);
        int arrowmargin = com.draderio.helper.Helper.convertDpToPixel(17f);
        Rect anchorRect = new Rect();
        anchor.getGlobalVisibleRect(anchorRect);

        int arrowLeft = 0;
        int screenWidth = Helper.getOrientationWidth();
        if (dialog == null) {
            // Without a dialog, the arrow follows the anchor near the screen edges and is centered
            // otherwise; with width 600 and an anchor at left 100 that is 80 wide, 100 < 300, so
            // the arrow sits at 140.
            if (anchorRect.left < width / 2)
                arrowLeft = anchorRect.left + anchor.getWidth() / 2;
            else if (screenWidth - anchorRect.left < width / 2)
                arrowLeft = (width - (screenWidth - anchorRect.left)) + anchorRect.width() / 2;
            else
                arrowLeft = width / 2;
        } else {
            Rect anchorRect2 = new Rect();
            dialog.getView().getGlobalVisibleRect(anchorRect2);
            // Inside a dialog, the arrow moves right by how far the popup would pass the dialog's
            // right edge; left 500, width 600, anchor 80 and right edge 1000 give 1140 > 1000 and
            // an arrow at 40 + 500 + 600 - 1000 = 140.
            if (anchorRect.left + width + anchor.getWidth() / 2 > anchorRect2.right)
                arrowLeft = anchor.getWidth() / 2 + anchorRect.left + width - anchorRect2.right;
            else
                arrowLeft = width / 2;

            int dialogHeight = dialog.getView().getHeight();
            if (dialogHeight - anchorRect.top > anchorRect.top) { // more room below the anchor: keep the popup inside the dialog
                int popupHeight = getHeight();
                int popupBottom = anchorRect.bottom + popupHeight;
                // Trims the height so the popup ends at the dialog height; an anchor bottom of 900
                // with a 500-high popup in a 1200-high dialog ends at 1400, so the height drops to
                // 300.
                if (popupBottom > dialogHeight)
                    setHeight(getHeight() - (popupBottom - dialogHeight));
            }
        }
        // The base popup is shifted 100dp left plus xOffset; isAboveAnchor is only known after
        // this call, so the arrow is chosen afterwards.
        super.showAsDropDown(anchor, -Helper.convertDpToPixel(100.0F) + xOffset, yOffset);
        Helper.setVisibility(root.findViewById(isAboveAnchor() ? R.id.arrow_up : R.id.arrow_down), View.GONE);
        View arrow = root.findViewById(isAboveAnchor() ? R.id.arrow_down : R.id.arrow_up);
        // The 17dp margin is subtracted from the arrow offset before it becomes the arrow's left
        // padding.
        arrow.setPadding(arrowLeft - arrowmargin, 0, 0, 0);
        arrow.setVisibility(View.VISIBLE);
    }

    public void showAtLocationAnchor(View parent, View anchor) {
        showAtLocationAnchor(parent, anchor, 0, 0);
    }

    public void showAtLocationAnchor(View parent, View anchor, int xOffset, int yOffset) {
        if (dialog != null) {
            View window = dialog.getView().findViewById(R.id.app_view);
            // Unlike the drop-down path, a dialog within the height limit uses dialogHeight
            // directly, with no fallback to the view height.
            window.setLayoutParams(new RelativeLayout.LayoutParams(dialog.getView().getWidth(), dialog.getView().getHeight() * 1.1 > Helper.HEIGHT ? LinearLayout.LayoutParams.MATCH_PARENT : dialog.dialogHeight));
            window.setVisibility(View.VISIBLE);
        } else
            TabsFragment.showDarkFrame();
        int arrowmargin = com.draderio.helper.Helper.convertDpToPixel(17f);
        int arrowhigh = com.draderio.helper.Helper.convertDpToPixel(17f);
        boolean above = false;
        int width = getWidth();
        int height = getHeight();
        int screenWidth = Helper.getOrientationWidth();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // x starts as the screen position that centers the popup on the anchor; y is the anchor's
        // vertical center.
        int x = location[0] - width / 2 + anchor.getWidth() / 2;
        int y = location[1] + anchor.getHeight() / 2; // vertical center of the anchor
        int[] location2 = new int[2];
        parent.getLocationOnScreen(location2);

        int arrowLeft = 0;
        Rect anchorRect = new Rect();
        anchor.getGlobalVisibleRect(anchorRect);
        if (dialog == null) {
            // Example without a dialog: an anchor at 900 that is 100 wide, with a 400-wide popup
            // on a 1080 screen, gives x 750 and a right edge of 1150, so the arrow sits at (400 -
            // 180) + 50 = 270.
            if (x < 0)
                arrowLeft = location[0] + anchor.getWidth() / 2;
            else if (x + width > screenWidth)
                arrowLeft = (width - (screenWidth - location[0])) + anchor.getWidth() / 2;
            else
                arrowLeft = width / 2;
        } else {
            Rect dialogRect = new Rect();
            dialog.getView().getGlobalVisibleRect(dialogRect);
            if (anchorRect.left + width + anchor.getWidth() / 2 > dialogRect.right)
                arrowLeft = anchor.getWidth() / 2 + anchorRect.left + width - dialogRect.right;
            else
                arrowLeft = width / 2;
        }
        // The popup opens upward when the anchor's center lies below the middle of the parent.
        if (y > (location2[1] + parent.getHeight() / 2))
            above = true;
        int maxHeight;
        // The available space runs from the screen top to the anchor when opening upward,
        // otherwise from the anchor's center to the bottom of the parent or dialog; the height is
        // capped to that space.
        if (above)
            maxHeight = location[1];
        else {
            int mainHeight = dialog == null ? parent.getHeight() : dialog.getView().getHeight();
            maxHeight = mainHeight - location[1] - anchor.getHeight() / 2;
        }

        if (getHeight() > maxHeight)
            setHeight(maxHeight);

        Helper.setVisibility(root.findViewById(above ? R.id.arrow_up : R.id.arrow_down), View.GONE);
        View arrow = root.findViewById(above ? R.id.arrow_down : R.id.arrow_up);
        arrow.setPadding(arrowLeft - arrowmargin, 0, 0, 0);
        arrow.setVisibility(View.VISIBLE);
        // Opening upward lifts the popup by its height plus the 17dp arrow, so its bottom ends one
        // arrow height above the anchor's center.
        int up = above ? (-getHeight() - arrowhigh) : 0;
        // Converts x to a position relative to the parent before showing with TOP|LEFT gravity.
        x = x - location2[0];
        y = y + up;

        super.showAtLocation(parent, Gravity.TOP | Gravity.LEFT, x + xOffset, y + yOffset);
    }

    @Override
    public void update(int width, int height) {
        correctHeight();
        super.update(getWidth(), getHeight());
    }
}
