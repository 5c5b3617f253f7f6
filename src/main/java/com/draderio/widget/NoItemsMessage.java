/*
 * Shows an empty-state panel whose title, text and icon are chosen by an integer mode. The
 * constructor inflates the layout into this LinearLayout, caches its child views and applies the
 * mode read from the XML tag. Later calls to updateMessage switch to another mode on the same
 * views.
 */
package com.draderio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;

public class NoItemsMessage extends LinearLayout {
    private View mRoot;
    private TextView noItemTitle, noItemText;
    private ImageView noItemIcon;
    private LinearLayout noItemBackground;

    public NoItemsMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRoot = inflater.inflate(R.layout.no_item_layout, this);
        noItemTitle = (TextView) mRoot.findViewById(R.id.no_item_title);
        noItemText = (TextView) mRoot.findViewById(R.id.no_item_text);
        noItemIcon = (ImageView) mRoot.findViewById(R.id.icon_nc);
        noItemBackground = (LinearLayout) mRoot.findViewById(R.id.empty_grid);
        // the message mode is taken from the view's android:tag attribute
        int tag = Integer.parseInt(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag"));
        // A missing tag makes getAttributeValue return null. That, or any non-numeric tag, makes
        // Integer.parseInt throw NumberFormatException before construction finishes.
        updateMessage(tag);
    }

    /**
     * The background drawable is reset on every call. Each of modes 1 to 7 sets its own title and
     * text strings and an icon, and modes 1 and 4 share the same icon. Any other value changes
     * only the background and leaves the texts and icon as they were, which on the first call
     * means the inflated layout's defaults.
     */
    public void updateMessage(int tag) {
        noItemBackground.setBackgroundResource(R.drawable.nc_background);
        // Every case but the last ends in break, and the last is the final case, so no mode falls
        // through into another.
        switch (tag) {
            case 6:
                noItemTitle.setText(R.string.no_transaction_rooms_message_title);
                noItemText.setText(R.string.no_transaction_rooms_message_text);
                noItemIcon.setBackgroundResource(R.drawable.ico_nc_tr);
                break;
            case 5:
                noItemTitle.setText(R.string.no_people_transaction_room_message_title);
                noItemText.setText(R.string.no_people_transaction_room_message_text);
                noItemIcon.setBackgroundResource(R.drawable.ico_nc_people);
                break;
            case 2:
                noItemTitle.setText(R.string.no_documents_transaction_room_message_title);
                noItemText.setText(R.string.no_documents_transaction_room_message_text);
                noItemIcon.setBackgroundResource(R.drawable.ico_nc_docs);
                break;
            case 7:
                noItemTitle.setText(R.string.no_transaction_tasks_message_title);
                noItemText.setText(R.string.no_transaction_tasks_message_text);
                noItemIcon.setBackgroundResource(R.drawable.ico_nc_tasks);
                break;
            case 3:
                noItemTitle.setText(R.string.no_envelopes_message_title);
                noItemText.setText(R.string.no_envelopes_message_text);
                noItemIcon.setBackgroundResource(R.drawable.ico_nc_envelope);
                break;
            case 4:
                noItemTitle.setText(R.string.no_folders_message_title);
                noItemText.setText(R.string.no_folders_message_text);
                noItemIcon.setBackgroundResource(R.drawable.ico_nc_mydocs);
                break;
            case 1:
                noItemTitle.setText(R.string.no_documents_inbox_message_title);
                noItemText.setText(R.string.no_documents_inbox_message_text);
                noItemIcon.setBackgroundResource(R.drawable.ico_nc_mydocs);
        }
    }

}
