package shadow;

import android.graphics.Bitmap;

/**
 * A rendered shadow: the bitmap, and how far its left/top edge lies before the path's bounds
 * (bounds.left - offsetX is where the bitmap goes).
 */
public class ShadowBitmap {

    private final Bitmap bitmap;
    private final float offsetX;
    private final float offsetY;

    public ShadowBitmap(Bitmap bitmap, float offsetX, float offsetY) {
        this.bitmap = bitmap;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }
}
