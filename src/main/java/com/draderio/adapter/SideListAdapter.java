/*
 * Renders a list of Side values as rows with a name, an image set by SideHelper and a check mark.
 * Rows are read straight from the list given to the constructor rather than from ArrayAdapter's
 * own storage. The selected Side is not stored here: getView reads it from the parent view's tag,
 * so whoever owns the list view sets that tag to mark a row.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.core.entity.Side;
import com.draderio.helper.SideHelper;

import java.util.List;

public class SideListAdapter extends ArrayAdapter<Side> {

    public static final String TAG = SideListAdapter.class.getSimpleName();

    /**
     * Backing list for getCount and getItem; the superclass is built with no items, so these
     * overrides are what make rows appear.
     */
    private List<Side> sides;
    private final boolean isListView;

    public SideListAdapter(Context context, List<Side> sides, int textViewResourceId, boolean isListView) {
        super(context, textViewResourceId);
        this.sides = sides;
        this.isListView = isListView;
    }

    @Override
    public int getCount() {
        return sides.size();
    }

    @Override
    public Side getItem(int position) {
        return sides.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Recycled rows are reused as they are, so each view field below is set again on every
        // call to clear state left by an earlier position.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.side_list_item, parent, false);
        }

        final Side item = getItem(position);

        final View baseView = view.findViewById(R.id.background_img);
        final TextView sideNameTextView = (TextView) baseView.findViewById(R.id.side_name_textview);
        final ImageView shareIconImageView = (ImageView) baseView.findViewById(R.id.side_icon);
        final View checkableView = baseView.findViewById(R.id.checker);

        sideNameTextView.setText(item.getText());
        SideHelper.setSideImage(shareIconImageView, item);
        shareIconImageView.setVisibility(View.VISIBLE);
        // Checked state compares name() values, so a tag holding another Side object with the same
        // name still marks the row; a null tag leaves every row unchecked.
        if (parent.getTag() != null
                && ((Side) parent.getTag()).name().equals(sides.get(position).name())) {
            checkableView.setVisibility(View.VISIBLE);
        } else {
            checkableView.setVisibility(View.GONE);
        }

        return view;
    }
}
