/*
 * Drag state is hoverCell, a bitmap snapshot drawn over the grid in dispatchDraw, and
 * mobilePosition, the position holding the dragged item. editMode decides whether move events
 * drag. onTouchEvent moves the snapshot on both axes and has the adapter reorder when its centre
 * crosses another cell. Up or cancel ends the drag, but editMode stays on until stopEditMode. The
 * adapter must implement DynamicGridAdapterInterface.
 */
package com.draderio.widget.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.draderio.helper.Helper;

/**
 * GridView whose items can be dragged to a new place. startEditMode(position) lifts that item,
 * which then follows the finger; crossing another item moves it there through the adapter's
 * reorderItems. Lifting the finger drops it and calls the OnDropListener.
 */
public class DynamicGridView extends GridView {

	public interface OnDropListener {
		void onActionDrop();
	}

	private OnDropListener onDropListener;
	/**
	 * Set by startEditMode even when no item is lifted; only stopEditMode clears it.
	 */
	private boolean editMode;
	private BitmapDrawable hoverCell;
	private Rect hoverCellOriginalBounds;
	private Rect hoverCellCurrentBounds;
	/**
	 * Position of the cell showing the dragged item; INVALID_POSITION when nothing is lifted.
	 */
	private int mobilePosition = INVALID_POSITION;
	private int downX;
	private int downY;

	public DynamicGridView(Context context) {
		super(context);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnDropListener(OnDropListener onDropListener) {
		this.onDropListener = onDropListener;
	}

	/**
	 * Lifts the item at position, if the adapter lets it be reordered.
	 */
	public void startEditMode(int position) {
		editMode = true;
		// Only an on-screen cell can be lifted; a position scrolled out of view has no child, so
		// nothing is lifted.
		View view = getChildAt(position - getFirstVisiblePosition());
		if (view == null || !getDynamicAdapter().canReorder(position)) {
			return;
		}
		mobilePosition = position;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		hoverCell = new BitmapDrawable(getResources(), bitmap);
		hoverCellOriginalBounds = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		hoverCellCurrentBounds = new Rect(hoverCellOriginalBounds);
		hoverCell.setBounds(hoverCellCurrentBounds);
		view.setVisibility(INVISIBLE);
		// Keeps a parent from taking over the gesture while dragging.
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	public void stopEditMode() {
		editMode = false;
		endDrag();
	}

	private DynamicGridAdapterInterface getDynamicAdapter() {
		// Throws ClassCastException if the adapter does not implement DynamicGridAdapterInterface.
		return (DynamicGridAdapterInterface) getAdapter();
	}

	private void endDrag() {
		if (hoverCell != null) {
			hoverCell = null;
			mobilePosition = INVALID_POSITION;
			// Shows every cell again, including the one hidden under the snapshot.
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setVisibility(VISIBLE);
			}
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (hoverCell != null) {
			hoverCell.draw(canvas);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// The cell under the lifted item stays hidden, wherever the reordering has put it.
		if (hoverCell != null) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setVisibility(getFirstVisiblePosition() + i == mobilePosition ? INVISIBLE : VISIBLE);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getX();
				downY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (editMode && hoverCell != null) {
					// Example: cell at (200, 400), down at (220, 410), finger at (300, 380) moves
					// the snapshot to (280, 370).
					hoverCellCurrentBounds.offsetTo(hoverCellOriginalBounds.left + (int) event.getX() - downX,
							hoverCellOriginalBounds.top + (int) event.getY() - downY);
					hoverCell.setBounds(hoverCellCurrentBounds);
					invalidate();
					moveToHoverPosition();
					scrollAtEdges();
					// Consumed so the GridView does not scroll during a drag.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (hoverCell != null) {
					// The drop listener runs only when a drag was in progress.
					endDrag();
					if (onDropListener != null) {
						onDropListener.onActionDrop();
					}
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Moves the dragged item to the cell under the centre of the lifted item.
	 */
	private void moveToHoverPosition() {
		// Example: dragging from 1 over 4 calls reorderItems(1, 4), then mobilePosition becomes 4
		// so the hidden cell follows the item.
		int target = pointToPosition(hoverCellCurrentBounds.centerX(), hoverCellCurrentBounds.centerY());
		if (target == INVALID_POSITION || target == mobilePosition || !getDynamicAdapter().canReorder(target)) {
			return;
		}
		getDynamicAdapter().reorderItems(mobilePosition, target);
		mobilePosition = target;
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
