// Stand-in for svg-android's SVG (com.larvalabs.svgandroid; not served by a registry): a parsed SVG
// document as a Picture and its bounds. The drawing is AndroidSVG's rendering of the document, at
// its own width and height (or its view box where it gives no size).
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.RectF;

public class SVG {

    private final Picture picture;
    private final RectF bounds;

    SVG(com.caverock.androidsvg.SVG document) {
        picture = document.renderToPicture();
        bounds = new RectF(0, 0, picture.getWidth(), picture.getHeight());
    }

    public Picture getPicture() {
        return picture;
    }

    /** The area the picture covers, from (0, 0) to its width and height. */
    public RectF getBounds() {
        return bounds;
    }
}
