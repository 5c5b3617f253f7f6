/*
 * Generic list adapter that keeps its own ArrayList of items, shows each item's toString in a
 * chosen text view, and can mark one item as checked or make rows removable. The checked item is
 * the parent view's tag, matched with equals. After setRemovable, each row gets a touch gesture
 * listener built from the click callback and a delete button that reports the row position to the
 * delete callback, and the row's tag holds its item.
 */
package com.draderio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.fragments.OnCallBackImpl;
import com.draderio.utils.GestureHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleListAdapter<T> extends ArrayAdapter {

    private ArrayList<T> items;
    int resource;
    boolean removable = false;
    View.OnTouchListener gestureListener;
    int textViewResourceId;
    OnCallBackImpl<Integer> deleteClickListener;

    public SimpleListAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        items = new ArrayList<T>();
    }

    public SimpleListAdapter(Context context, int resource, int textViewResourceId, Object[] objects) {
        this(context, resource, textViewResourceId);
        // Unchecked cast; the array's elements are copied into a new list, so later writes to the
        // array do not change items.
        items = new ArrayList<T>(Arrays.asList((T[]) objects));
    }

    public SimpleListAdapter(Context context, int resource, int textViewResourceId, List objects) {
        this(context, resource, textViewResourceId);
        items = new ArrayList<T>(objects);
    }

    /**
     * Returns the live list, not a copy; edits through it show up after the next
     * notifyDataSetChanged.
     */
    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // A fresh row is inflated on every call, so listeners and tags set below never carry over
        // from another position.
        final View view = layoutInflater.inflate(resource, parent, false);
        final View textView = view.findViewById(textViewResourceId);
        ((TextView) textView).setText(getItem(position).toString());
        // Only CheckedTextView rows show selection; a row is checked when its item equals the
        // parent's tag, e.g. a tag of "B" checks the row holding "B".
        if (textView instanceof CheckedTextView) {
            ((CheckedTextView) textView).setChecked(parent.getTag() != null && parent.getTag().equals(items.get(position)));
        }

        if (removable) {
            view.setOnTouchListener(gestureListener);

            final View removeBtn = view.findViewById(R.id.delete_btn);
            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the index captured when this row was built by getView.
                    deleteClickListener.onCallBack(position);
                }
            });
            view.setTag(getItem(position));
        }
        return view;
    }

    /**
     * Rows built before this call stay non-removable; the gesture listener is built once here and
     * shared by every row.
     */
    public void setRemovable(boolean removable, OnCallBackImpl<Integer> deleteClickListener, OnCallBackImpl clickCallback) {
        this.removable = removable;
        this.deleteClickListener = deleteClickListener;
        gestureListener = GestureHelper.getGesture(clickCallback);
    }

    public void setItems(T[] categories) {
        this.items = new ArrayList<T>(Arrays.asList(categories));
        this.notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list object itself, unlike the array overload, which copies.
     */
    public void setItems(ArrayList<T> categories) {
        this.items = categories;
        this.notifyDataSetChanged();
    }
}
