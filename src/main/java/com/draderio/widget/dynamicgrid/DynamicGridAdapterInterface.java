/*
 * Contract a reorderable grid calls to test, move items and count columns.
 */
package com.draderio.widget.dynamicgrid;

public interface DynamicGridAdapterInterface {
    boolean canReorder(int position);
    void reorderItems(int originPosition, int newPosition);
    int getColumnCount();
}
