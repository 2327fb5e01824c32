package imaging;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

import logging2.Logger2;

/**
 * Whether an image view must draw its image in a software layer: the hardware renderer uploads a bitmap as one
 * texture, and a bitmap wider or taller than the largest texture it takes is not drawn at all. Only the image's
 * bounds are read, not its pixels.
 */
public final class ImageLayerHelper {

    private static final Logger2 LOGGER = Logger2.forTag("ImageLayerHelper");

    /** The largest texture side that every hardware renderer of the supported devices takes. */
    static final int MAX_HARDWARE_TEXTURE_SIZE = 4096;

    private ImageLayerHelper() {
    }

    public static boolean needsSoftwareLayer(Context context, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return false;
            }
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            LOGGER.error("needsSoftwareLayer - cannot read the bounds of " + uri, e);
            return false;
        }
        return exceedsHardwareTexture(options.outWidth, options.outHeight);
    }

    static boolean exceedsHardwareTexture(int width, int height) {
        return width > MAX_HARDWARE_TEXTURE_SIZE || height > MAX_HARDWARE_TEXTURE_SIZE;
    }
}
