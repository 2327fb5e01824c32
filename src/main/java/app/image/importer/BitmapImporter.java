package app.image.importer;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

/**
 * Loads the image behind a URI as a bitmap scaled down to a size the app can hold
 * (ContentUriImporter: longer side at most 2048 pixels).
 */
public interface BitmapImporter {
    Bitmap loadScaledBitmap(Uri uri) throws IOException;
}
