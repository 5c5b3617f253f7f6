// Stand-in for net.londatiga.android.QuickAction (QuickAction library): a popup window listing its
// action items at the anchor; a tap reports the item's position and action id, then closes it.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QuickAction implements PopupWindow.OnDismissListener {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final Context context;
    private final View rootView;
    private final LinearLayout track;
    private final PopupWindow window;
    private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
    private OnActionItemClickListener itemClickListener;
    private OnDismissListener dismissListener;

    public QuickAction(Context context, int orientation) {
        this(context, orientation, null);
    }

    /**
     * rootView, when given, is the window the popup is shown in.
     */
    public QuickAction(Context context, int orientation, View rootView) {
        this.context = context;
        this.rootView = rootView;
        track = new LinearLayout(context);
        track.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(this);
    }

    public void addActionItem(final ActionItem action) {
        actionItems.add(action);
        final int pos = actionItems.size() - 1;
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(Color.BLACK);
        view.setText(action.getTitle());
        view.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
        view.setCompoundDrawablePadding(padding);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
                }
                dismiss();
            }
        });
        track.addView(view);
    }

    public List<ActionItem> getActionItems() {
        return actionItems;
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    public void show(View anchor) {
        // Always opens below the anchor, where the QuickAction library places the popup above it
        // when there is more room above.
        if (rootView == null) {
            window.showAsDropDown(anchor);
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            window.showAtLocation(rootView, Gravity.NO_GRAVITY, location[0], location[1] + anchor.getHeight());
        }
    }

    public void dismiss() {
        window.dismiss();
    }

    @Override
    public void onDismiss() {
        // Runs after every dismissal, item taps included; the QuickAction library calls this
        // listener only when the popup closes without an item having been tapped.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
