// Stand-in for net.londatiga.android.ActionItem (QuickAction library): one entry of a QuickAction
// popup.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

/**
 * Fields are fixed at construction, while the library's ActionItem also has setters.
 */
public class ActionItem {

    private final int actionId;
    private final String title;
    private final Drawable icon;

    public ActionItem(int actionId, String title) {
        this(actionId, title, null);
    }

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
