package com.obnevio.ralverix.notebook;

import com.obnevio.ralverix.view.penstyle.PenColor;
import com.obnevio.ralverix.view.penstyle.PenThickness;

/**
 * Holder for stroke settings. The width, type and radius arguments are taken by the constructor
 * but not stored.
 */
public class PenStyleSpec {
    public float minWidth;
    public float maxWidth;
    public int color;
    public int size;
    public PenThickness primaryStyle;
    public PenColor secondaryStyle;

    public PenStyleSpec(int width, int color, float minWidth, float maxWidth, int style, int size, PenThickness primaryStyle, PenColor secondaryStyle, int type, int radius) {
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.color = style;
        this.size = size;
        this.primaryStyle = primaryStyle;
        this.secondaryStyle = secondaryStyle;
    }
}
