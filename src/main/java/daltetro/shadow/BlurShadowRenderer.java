package daltetro.shadow;

import android.graphics.Paint;
import android.graphics.Path;

import shadow.BitmapShadowRenderer;
import shadow.ShadowBitmap;

/**
 * The PDF renderer's shadow painter: a BitmapShadowRenderer whose paint (the shadow's colour) is set once by
 * configure, and which renders a shape's blurred, moved shadow into a bitmap of its own.
 */
public class BlurShadowRenderer extends BitmapShadowRenderer {

    /** The paint the shadow is filled with (a copy); its shadow layer is dropped, the blur is the renderer's own. */
    public void configure(Paint paint) {
        Paint copy = new Paint(paint);
        copy.clearShadowLayer();
        setPaint(copy);
    }

    /** The shadow of path, blurred by radius and moved by (dx, dy). */
    public ShadowBitmap render(Path path, float radius, float dx, float dy) {
        return createShadow(path, radius, dx, dy);
    }
}
