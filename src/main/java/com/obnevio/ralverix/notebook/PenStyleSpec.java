package com.obnevio.ralverix.notebook;

import com.obnevio.ralverix.view.penstyle.PenColor;
import com.obnevio.ralverix.view.penstyle.PenThickness;

/**
 * One recorded pen dot, as DotDrawer stores it per page to redraw or replay the page: minWidth and
 * maxWidth hold the dot's x and y, force its pressure, size the segment type (0 down, 1 move,
 * 2 up), with the pen's thickness and colour. The book id, page id, counter and angle arguments
 * are taken by the constructor but not stored.
 */
public class PenStyleSpec {
    public float minWidth;
    public float maxWidth;
    public int force;
    public int size;
    public PenThickness thickness;
    public PenColor color;

    public PenStyleSpec(int width, int color, float minWidth, float maxWidth, int style, int size, PenThickness primaryStyle, PenColor secondaryStyle, int type, int radius) {
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.force = style;
        this.size = size;
        this.thickness = primaryStyle;
        this.color = secondaryStyle;
    }
}
