package com.dalvoza.ink;

import android.graphics.Bitmap;

import java.beans.PropertyChangeListener;

/**
 * This Class represents an SignatureView. It will be used by the Signature dialog.
 */
public interface ISignatureView {
    void setBitmap(Bitmap b);

    Bitmap getBitmap();

    /**
     * Crop corners are bitmap pixel coordinates. generateSignatureBitmap rounds them to build the
     * crop rectangle.
     */
    void setCropTopLeft(Point p);

    void setCropBotRight(Point p);

    Point getCropTopLeft();

    Point getCropBotRight();

    void setColor(int color);

    int getColor();

    boolean isEmpty();

    void clear();

    void drawBitmap(Bitmap bitmap);
    void drawBitmapCopyWhenReady(final Bitmap b);

    public void addChangeListener(PropertyChangeListener listener);
}
