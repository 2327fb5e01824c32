/*
 * Reads the EXIF orientation tag of an image and maps it to a clockwise rotation in degrees.
 */
package app.image.importer;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class ExifOrientation {
	public static ExifOrientation read(ContentResolver resolver, Uri uri) throws IOException {
		// The stream is closed once the tag has been read.
		try (InputStream in = resolver.openInputStream(uri)) {
			return read(in);
		}
	}

	public static ExifOrientation read(InputStream in) throws IOException {
		ExifOrientation o = new ExifOrientation();

		ExifInterface exif = new ExifInterface(in);
		// A missing tag counts as normal orientation.
		int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		o.orientation = orient;
		// Only the three rotation values map to non-zero degrees. Mirrored orientations and normal
		// give 0.
		o.rotation = (orient == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : (orient == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : (orient == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0))); //orientation tag -> degrees

		return o;
	}

	private int orientation;
	private int rotation;

	public int getOrientation() {
		return this.orientation;
	}

	public int getRotation() {
		return this.rotation;
	}
}
