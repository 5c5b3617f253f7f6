package com.draderio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.draderio.R;

import java.util.List;

/**
 * ArrayAdapter whose rows show the item's toString() and mark the item equal to the parent's tag,
 * which holds the selection: R.id.checker is shown where the row layout has one, and a
 * CheckedTextView text view is checked.
 */
public class CheckableListAdapter<T> extends ArrayAdapter<T> {

    private int textViewResourceId;

    public CheckableListAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        boolean checked = parent != null && parent.getTag() != null && parent.getTag().equals(getItem(position));
        // Set in both states so a recycled row drops a stale check mark.
        View checkableView = view.findViewById(R.id.checker);
        if (checkableView != null) {
            checkableView.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
        View textView = view.findViewById(textViewResourceId);
        if (textView instanceof CheckedTextView) {
            ((CheckedTextView) textView).setChecked(checked);
        }
        return view;
    }
}
