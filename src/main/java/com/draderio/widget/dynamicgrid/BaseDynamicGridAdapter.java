/*
 * Keeps the context, the caller's list and a column count, and answers count and items straight
 * from that list. The item id is the position, so after a reorder ids follow places, not items.
 * Every position can be reordered unless a subclass overrides canReorder.
 */
package com.draderio.widget.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter for DynamicGridView over a list that it reorders in place. Subclasses supply getView.
 */
public abstract class BaseDynamicGridAdapter<T> extends BaseAdapter implements DynamicGridAdapterInterface {

    private Context context;
    /**
     * Held by reference, so reorderItems changes the caller's list.
     */
    private List<T> items;
    private int columnCount;

    protected BaseDynamicGridAdapter(Context context, List<T> items, int columnCount) {
        this.context = context;
        this.items = items;
        this.columnCount = columnCount;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getItems() {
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
    public boolean canReorder(int position) {
        return true;
    }

    /**
     * Takes the item out of its place and puts it at newPosition, shifting the ones between.
     */
    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // Example: with A B C D, reorderItems(0, 2) gives B C A D. A newPosition equal to or past
        // the count is ignored.
        if (newPosition < getCount()) {
            items.add(newPosition, items.remove(originalPosition));
            notifyDataSetChanged();
        }
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        // Notifies so the grid redraws with the new column count.
        notifyDataSetChanged();
    }
}
