/*
 * Draws a bitmap clipped to a rounded rectangle by filling a rounded rect with a shader made from
 * that bitmap. The corner radius and the drawing rectangle are fixed at construction from the
 * bitmap's own pixel size.
 */
package com.draderio.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public class RoundedCornersDrawable extends BitmapDrawable {
    private final BitmapShader bitmapShader;
    private final Paint p;
    private final RectF rect;
    private final float borderRadius;
    
    public RoundedCornersDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        
        bitmapShader = new BitmapShader(getBitmap(),
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        final Bitmap b = getBitmap();
        p = getPaint();
        p.setAntiAlias(true);
        p.setShader(bitmapShader);
        
        final int w = b.getWidth(), h = b.getHeight();
        rect = new RectF(0, 0, w, h);
        
        // The radius is 15% of the shorter side, so a 200×100 bitmap gets 15px corners.
        borderRadius = .15f * Math.min(w, h);
    }
    
    @Override
    public void draw(final Canvas canvas) {
        // Draws at the bitmap's own size from the origin, independent of the drawable's bounds.
        canvas.drawRoundRect(rect, borderRadius, borderRadius, p);
    }
}
