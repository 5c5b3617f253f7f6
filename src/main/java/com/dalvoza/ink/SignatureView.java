package com.dalvoza.ink;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * View the user signs on with a finger. Strokes are drawn into a bitmap of at least the view's
 * size, bitmap pixels matching view pixels, and the crop corners track the strokes' bounding box.
 */
public class SignatureView extends View implements ISignatureView {
    private static final float STROKE_WIDTH_DP = 3f;
    private final PropertyChangeSupport mChanges = new PropertyChangeSupport(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Bitmap mPending;
    private Point mCropTopLeft;
    private Point mCropBotRight;
    private boolean mEmpty = true;
    private float mLastX;
    private float mLastY;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(STROKE_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    /** Takes a copy of b as the drawing; the crop corners are set separately. */
    public void setBitmap(Bitmap b) {
        mBitmap = b.copy(Bitmap.Config.ARGB_8888, true);
        mCanvas = new Canvas(mBitmap);
        fit(getWidth(), getHeight());
        mEmpty = false;
        invalidate();
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setCropTopLeft(Point p) {
        mCropTopLeft = p;
    }

    public void setCropBotRight(Point p) {
        mCropBotRight = p;
    }

    public Point getCropTopLeft() {
        return mCropTopLeft;
    }

    public Point getCropBotRight() {
        return mCropBotRight;
    }

    /** Pen colour for the following strokes. */
    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public int getColor() {
        return mPaint.getColor();
    }

    public boolean isEmpty() {
        return mEmpty;
    }

    /** Erases the drawing and the crop corners. Fires no change event. */
    public void clear() {
        if (mBitmap != null) {
            mBitmap.eraseColor(Color.TRANSPARENT);
        }
        mPending = null;
        mCropTopLeft = null;
        mCropBotRight = null;
        mEmpty = true;
        invalidate();
    }

    /** Draws bitmap at the top-left of the drawing; the crop box grows to cover it. */
    public void drawBitmap(Bitmap bitmap) {
        mCanvas.drawBitmap(bitmap, 0, 0, null);
        include(0, 0, bitmap.getWidth(), bitmap.getHeight());
        mEmpty = false;
        invalidate();
    }

    /** Draws b now if the drawing exists, else a copy of b once the view has its size. */
    public void drawBitmapCopyWhenReady(final Bitmap b) {
        if (mBitmap != null) {
            drawBitmap(b);
        } else {
            mPending = b.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    public void addChangeListener(PropertyChangeListener listener) {
        mChanges.addPropertyChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w, h);
        if (mPending != null) {
            drawBitmap(mPending);
            mPending = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCanvas.drawPoint(x, y, mPaint);
                mark(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                lineTo(x, y);
                // fall through: a cancelled stroke keeps what was drawn
            case MotionEvent.ACTION_CANCEL:
                mChanges.firePropertyChange("bitmap", null, mBitmap);
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void lineTo(float x, float y) {
        mCanvas.drawLine(mLastX, mLastY, x, y, mPaint);
        mark(x, y);
    }

    /** Ends a segment at (x, y) and grows the crop box by the pen around it. */
    private void mark(float x, float y) {
        float r = mPaint.getStrokeWidth() / 2;
        include(x - r, y - r, x + r, y + r);
        mLastX = x;
        mLastY = y;
        mEmpty = false;
    }

    /** Grows the crop box to cover the given rectangle, kept inside the bitmap. */
    private void include(float left, float top, float right, float bottom) {
        if (mCropTopLeft != null && mCropBotRight != null) {
            left = Math.min(left, mCropTopLeft.getX());
            top = Math.min(top, mCropTopLeft.getY());
            right = Math.max(right, mCropBotRight.getX());
            bottom = Math.max(bottom, mCropBotRight.getY());
        }
        mCropTopLeft = new Point(Math.max(left, 0), Math.max(top, 0));
        mCropBotRight = new Point(Math.min(right, mBitmap.getWidth()), Math.min(bottom, mBitmap.getHeight()));
    }

    /** Makes the drawing at least w by h, keeping what is drawn. */
    private void fit(int w, int h) {
        if (w <= 0 || h <= 0 || mBitmap != null && mBitmap.getWidth() >= w && mBitmap.getHeight() >= h) {
            return;
        }
        Bitmap old = mBitmap;
        mBitmap = Bitmap.createBitmap(Math.max(w, old == null ? 0 : old.getWidth()),
                Math.max(h, old == null ? 0 : old.getHeight()), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        if (old != null) {
            mCanvas.drawBitmap(old, 0, 0, null);
        }
    }
}
