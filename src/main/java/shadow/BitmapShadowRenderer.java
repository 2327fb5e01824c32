package shadow;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws the path with its paint and a blur of the given radius into a bitmap that leaves room for
 * the blur and the offset around the path's bounds.
 */
public class BitmapShadowRenderer implements ShadowRenderer {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    @Override
    public ShadowBitmap createShadow(Path path, float radius, float dx, float dy) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        float padding = radius + Math.max(Math.abs(dx), Math.abs(dy));
        int width = (int) Math.ceil(bounds.width() + 2 * padding);
        int height = (int) Math.ceil(bounds.height() + 2 * padding);
        if (bounds.isEmpty() || width <= 0 || height <= 0) {
            return new ShadowBitmap(null, 0, 0);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(padding - bounds.left + dx, padding - bounds.top + dy);
        Paint blurPaint = new Paint(paint);
        if (radius > 0) {
            blurPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        }
        canvas.drawPath(path, blurPaint);
        return new ShadowBitmap(bitmap, padding, padding);
    }
}
