/*
 * Loads the bold and regular Roboto typefaces from app assets once and hands out the same
 * instances afterward; both getters return null until init has run.
 */
package com.draderio.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontUtils {
    private static Typeface fontBold = null;
    private static Typeface font = null;

    public static void init(AssetManager manager) {
        // The null checks make repeated init calls cheap no-ops.
        if (fontBold == null)
            fontBold = Typeface.createFromAsset(manager, "fonts/Roboto-Bold.ttf");
        if (font == null)
            font = Typeface.createFromAsset(manager, "fonts/Roboto-Regular.ttf");
    }

    public static Typeface getFontBold() {
        return fontBold;
    }

    public static Typeface getFont() {
        return font;
    }
}
