package shadow;

import android.graphics.Path;

/** Draws the blurred shadow of a path into a bitmap. */
public interface ShadowRenderer {

    /**
     * The shadow of the path blurred by radius and moved by (dx, dy); null bitmap for an empty
     * path.
     */
    ShadowBitmap createShadow(Path path, float radius, float dx, float dy);
}
