package imaging;

import android.graphics.Bitmap;

/**
 * Allocates the large bitmaps of image import. The caller names itself, so that a failed
 * allocation says who asked for how much.
 */
public final class BitmapAllocator {
    private BitmapAllocator() {
    }

    public static Bitmap createBitmap(String caller, int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            OutOfMemoryError described = new OutOfMemoryError(
                    caller + ": no memory for a " + width + "x" + height + " " + config + " bitmap");
            described.initCause(e);
            throw described;
        }
    }
}
