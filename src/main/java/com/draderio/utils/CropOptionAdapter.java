/*
 * Adapts AppChooserElement items into simple_list_item rows. The text view carries both the title
 * and the icon, drawn as a left compound drawable scaled by screen density. getView inflates the
 * row itself and reuses convertView when it is given.
 */
package com.draderio.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draderio.R;

import java.util.List;

/**
 * Rows of the "crop with" app chooser: each app's icon and name.
 */
public class CropOptionAdapter extends ArrayAdapter<AppChooserElement> {
    /**
     * Edge length in dp; at density 2.0 the bounds become 80 x 80 pixels.
     */
    private static final int ICON_SIZE_DP = 40;

    public CropOptionAdapter(Context context, List<AppChooserElement> items) {
        super(context, R.layout.simple_list_item, R.id.text_view, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_list_item, parent, false);
        }
        AppChooserElement element = getItem(position);
        TextView textView = (TextView) convertView.findViewById(R.id.text_view);
        textView.setText(element.title);
        Drawable icon = element.icon;
        if (icon != null) {
            int size = (int) (ICON_SIZE_DP * getContext().getResources().getDisplayMetrics().density);
            icon.setBounds(0, 0, size, size);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set first; a null
        // icon clears any icon left on a recycled row.
        textView.setCompoundDrawables(icon, null, null, null);
        return convertView;
    }
}
