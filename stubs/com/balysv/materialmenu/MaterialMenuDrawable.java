// Stand-in for material-menu's com.balysv.materialmenu.MaterialMenuDrawable: a toolbar icon drawn as lines in one
// colour, in the shape of its icon state (a back arrow or a check mark).
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState { ARROW, CHECK }

    /** The line width in dp. */
    public enum Stroke {
        THIN(2);

        final int dip;

        Stroke(int dip) {
            this.dip = dip;
        }
    }

    private static final int SIZE_DP = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int size;
    private IconState iconState = IconState.ARROW;

    /** transformDuration and pressedDuration are the animation times in ms; states here change at once. */
    public MaterialMenuDrawable(Context context, int color, Stroke stroke, int transformDuration, int pressedDuration) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(SIZE_DP * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(stroke.dip * density);
        paint.setColor(color);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void setIconState(IconState state) {
        iconState = state;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = b.width(), h = b.height(), x = b.left, y = b.top;
        path.reset();
        if (iconState == IconState.CHECK) {
            path.moveTo(x + w * 0.2f, y + h * 0.55f);
            path.lineTo(x + w * 0.42f, y + h * 0.75f);
            path.lineTo(x + w * 0.8f, y + h * 0.3f);
        } else {
            path.moveTo(x + w * 0.8f, y + h * 0.5f);
            path.lineTo(x + w * 0.2f, y + h * 0.5f);
            path.moveTo(x + w * 0.45f, y + h * 0.25f);
            path.lineTo(x + w * 0.2f, y + h * 0.5f);
            path.lineTo(x + w * 0.45f, y + h * 0.75f);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
