// Stand-in for skitchkit's WetPen (com.evernote.skitchkit.views.active.wetpen): a pen stroke just drawn
// and still drying (not yet part of the drawing) on its view.
package com.evernote.skitchkit.views.active.wetpen;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class WetPen {

    private final Path path;
    private final Paint paint;
    private boolean drying = true;

    public WetPen(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public boolean isDrying() {
        return drying;
    }

    /** Drops the stroke: it stops drying and is no longer the current wet pen. */
    public void removeFromView() {
        drying = false;
        WetPenManager.getInstance().clearCurrentWetPen(this);
    }

    public void draw(Canvas canvas) {
        if (drying) {
            canvas.drawPath(path, paint);
        }
    }
}
