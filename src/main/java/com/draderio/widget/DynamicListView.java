/*
 * Drag state is hoverCell, a bitmap snapshot of the pressed row drawn over the list, and
 * mobilePosition, the list position now holding the dragged item. The long-click listener starts a
 * drag. Each move shifts the snapshot vertically, moves the item within items and notifies the
 * adapter. Up or cancel clears the state. layoutChildren keeps the row at mobilePosition hidden
 * after each relayout. Until setItems is called, every long press is refused.
 */
package com.draderio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draderio.helper.Helper;

import java.util.ArrayList;

/**
 * ListView whose rows can be dragged to a new order. A long press lifts the row, which then
 * follows the finger; crossing another row moves the item to that place in the list given to
 * setItems (the same list the adapter shows). Header rows stay where they are.
 */
public class DynamicListView extends ListView {

	/**
	 * Reordered in place; an index here is the list position minus the header count.
	 */
	private ArrayList<Object> items;
	private BitmapDrawable hoverCell;
	private Rect hoverCellOriginalBounds;
	private Rect hoverCellCurrentBounds;
	/**
	 * List position, headers included, of the row that holds the dragged item; INVALID_POSITION
	 * when no drag runs.
	 */
	private int mobilePosition = INVALID_POSITION;
	/**
	 * Y of the last ACTION_DOWN; the snapshot's top moves by the finger's travel from here.
	 */
	private int downY;

	private final AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Header rows give a negative index and are refused; returning false leaves the long
			// press unconsumed.
			int index = position - getHeaderViewsCount();
			if (items == null || index < 0 || index >= items.size()) {
				return false;
			}
			mobilePosition = position;
			hoverCell = createHoverCell(view);
			view.setVisibility(INVISIBLE);
			// Keeps a parent from taking over the gesture while the row is dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
	};

	public DynamicListView(Context context) {
		super(context);
		setOnItemLongClickListener(onItemLongClickListener);
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(onItemLongClickListener);
	}

	public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnItemLongClickListener(onItemLongClickListener);
	}

	public void setItems(ArrayList<Object> items) {
		this.items = items;
	}

	private BitmapDrawable createHoverCell(View v) {
		// The row must be laid out: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		// The original bounds fix the row's start in list coordinates; only the copy moves.
		hoverCellOriginalBounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		hoverCellCurrentBounds = new Rect(hoverCellOriginalBounds);
		drawable.setBounds(hoverCellCurrentBounds);
		return drawable;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (hoverCell != null) {
			// Drawn after the children, so the snapshot sits on top.
			hoverCell.draw(canvas);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// The row under the lifted cell stays hidden, wherever the reordering has put it.
		if (hoverCell != null) {
			for (int i = 0; i < getChildCount(); i++) {
				// Recycled views change position, so each child's visibility is set from its list
				// position.
				getChildAt(i).setVisibility(getFirstVisiblePosition() + i == mobilePosition ? INVISIBLE : VISIBLE);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (hoverCell != null) {
					// Example: row top 300, down at y 320, finger now at 370 gives a snapshot top
					// of 350.
					hoverCellCurrentBounds.offsetTo(hoverCellOriginalBounds.left,
							hoverCellOriginalBounds.top + (int) event.getY() - downY);
					hoverCell.setBounds(hoverCellCurrentBounds);
					invalidate();
					moveToHoverPosition();
					scrollAtEdges();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (hoverCell != null) {
					// Ends the drag and shows every visible row again; the reordered items keep
					// their new order.
					hoverCell = null;
					mobilePosition = INVALID_POSITION;
					for (int i = 0; i < getChildCount(); i++) {
						getChildAt(i).setVisibility(VISIBLE);
					}
					invalidate();
				}
				break;
		}
		// Events not consumed by a drag move, including the up that ends a drag, still reach
		// ListView.
		return super.onTouchEvent(event);
	}

	/**
	 * Moves the dragged item to the row under the centre of the lifted cell.
	 */
	private void moveToHoverPosition() {
		// Example with one header: dragging from position 2 (index 1) over position 4 moves
		// items[1] to index 3, and the rows between shift up by one.
		int target = pointToPosition(hoverCellCurrentBounds.centerX(), hoverCellCurrentBounds.centerY());
		int index = target - getHeaderViewsCount();
		if (target == INVALID_POSITION || target == mobilePosition || index < 0 || index >= items.size()) {
			return;
		}
		Object item = items.remove(mobilePosition - getHeaderViewsCount());
		items.add(index, item);
		mobilePosition = target;
		ListAdapter adapter = getAdapter();
		// ListView wraps the adapter when headers exist, so it is unwrapped first; the cast needs
		// a BaseAdapter.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		((BaseAdapter) adapter).notifyDataSetChanged();
	}

	private void scrollAtEdges() {
		// Scrolls one step from Helper.convertDpToPixel(8) on each move event while the snapshot
		// touches the top or bottom edge.
		int step = Helper.convertDpToPixel(8);
		if (hoverCellCurrentBounds.top <= 0) {
			smoothScrollBy(-step, 0);
		} else if (hoverCellCurrentBounds.bottom >= getHeight()) {
			smoothScrollBy(step, 0);
		}
	}
}
