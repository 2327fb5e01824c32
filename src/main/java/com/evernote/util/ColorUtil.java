package com.evernote.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.evernote.android.multishotcamera.util.ViewUtil;

/**
 * Tints drawables in one colour, and mixes two colours.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

    /** Paints the drawable's shape in color; a null drawable is left alone. */
    public static void tintDrawable(Drawable drawable, int color) {
        tintDrawable(drawable, color, false);
    }

    /**
     * As tintDrawable(drawable, color); with mutate, the drawable gets its own state first, so
     * that other drawables from the same resource keep their colour.
     */
    public static void tintDrawable(Drawable drawable, int color, boolean mutate) {
        if (drawable == null) {
            return;
        }
        Drawable target = mutate ? drawable.mutate() : drawable;
        target.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void tint(Drawable drawable, int color) {
        tintDrawable(drawable, color, false);
    }

    public static void applyColor(Drawable drawable, int color) {
        tintDrawable(drawable, color, false);
    }

    /** ratio of color1 mixed with the rest of color2: 1 gives color1, 0 gives color2. */
    public static int blendColors(int color1, int color2, float ratio) {
        return ViewUtil.blendColors(color1, color2, ratio);
    }

    public static int blend(int color1, int color2, float ratio) {
        return blendColors(color1, color2, ratio);
    }
}
