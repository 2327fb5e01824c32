/*
 * Decodes an image from a content URI into a bitmap whose longest side is at most 2048 pixels,
 * turned upright by its EXIF orientation. The image bounds are read first to pick a scale. The
 * image is then decoded in horizontal strips of about 1 MB each through a region decoder. Each
 * strip is scaled, rotated and drawn at its offset onto one result canvas, so the full-size image
 * is never held in memory.
 */
package app.image.importer;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import imaging.BitmapAllocator;

import java.io.IOException;
import java.io.InputStream;

public abstract class ContentUriImporter implements BitmapImporter {
	protected ContentResolver resolver;

	public ContentUriImporter(Context context) {
		this.resolver = context.getContentResolver();
	}

	public Bitmap loadScaledBitmap(final Uri uri) throws IOException {
		final BitmapFactory.Options bmpFactoryOpt = new BitmapFactory.Options();
		bmpFactoryOpt.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// read the image bounds only
		bmpFactoryOpt.inJustDecodeBounds = true;

		InputStream is = this.resolver.openInputStream(uri);
		// With inJustDecodeBounds set, this pass only fills outWidth and outHeight; no pixels are
		// decoded.
		BitmapFactory.decodeStream(is, new Rect(0, 0, 0, 0), bmpFactoryOpt);
		is.close();

		bmpFactoryOpt.inScaled = false;
		bmpFactoryOpt.inJustDecodeBounds = false;

		final int maxSize = 2048;
		int maxOrigSize = bmpFactoryOpt.outHeight > bmpFactoryOpt.outWidth ? bmpFactoryOpt.outHeight : bmpFactoryOpt.outWidth;
		// Scale is capped at 1, so images are shrunk but never enlarged. Example: 4096x3072 gives
		// a scale of 2048/4096 = 0.5.
		float scale = (float) maxSize / maxOrigSize;
		if (scale > 1.0f) scale = 1.0f;

		//start processing
		//init region decoder
		is = this.resolver.openInputStream(uri);
		final BitmapRegionDecoder reg;
		try {
			reg = BitmapRegionDecoder.newInstance(is, false);
		} finally {
			is.close();
		}

		final int bytesPerPixel;
		// With the config set above, this branch always applies and gives 4 bytes per pixel.
		if (bmpFactoryOpt.inPreferredConfig == Bitmap.Config.ARGB_8888) {
			bytesPerPixel = 4;
		} else if (bmpFactoryOpt.inPreferredConfig == Bitmap.Config.RGB_565) {
			bytesPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.RGB_565) / 8;
		} else {
			throw new IllegalArgumentException("Can't calculate size for format");
		}

		// Example: a width of 4096 at 4 bytes gives 1048576/16384 = 64 rows per strip.
		final int requestHeight = (1024 * 1024) / (bytesPerPixel * bmpFactoryOpt.outWidth); //rows per 1 MB chunk

		ExifOrientation exig = ExifOrientation.read(this.resolver, uri);

		int imgScaledHeight, imgScaledWidth;
		// Quarter-turn orientations swap width and height, so a 4096x3072 image at scale 0.5
		// yields a 1536x2048 result.
		if (exig.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90 || exig.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270) {
			imgScaledHeight = (int) ((bmpFactoryOpt.outWidth * scale) + 0.5f);
			imgScaledWidth = (int) ((bmpFactoryOpt.outHeight * scale) + 0.5f);
		} else {
			imgScaledHeight = (int) ((bmpFactoryOpt.outHeight * scale) + 0.5f);
			imgScaledWidth = (int) ((bmpFactoryOpt.outWidth * scale) + 0.5f);
		}

		final int imgHeight = bmpFactoryOpt.outHeight;
		final int imgWidth = bmpFactoryOpt.outWidth;
		final Bitmap result;
		final int rotate = exig.getRotation();

		int dataX = 0;
		// Rotating about the origin moves the content into negative coordinates; these offsets
		// shift it back inside the result.
		if (exig.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90 || exig.getOrientation() == ExifInterface.ORIENTATION_ROTATE_180)
			dataX = imgScaledWidth;
		int dataY = 0;
		if (exig.getOrientation() == ExifInterface.ORIENTATION_ROTATE_180 || exig.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270)
			dataY = imgScaledHeight;

		// Each strip's top in scaled units; with 64 rows at scale 0.5, successive strips start 32
		// pixels apart.
		Float m = requestHeight * scale;

		final Paint paint = new Paint();
		final Rect chunkRect = new Rect();

		final Matrix matrix = new Matrix();

		result = BitmapAllocator.createBitmap("OverGingerbreadBitmapImporter", imgScaledWidth, imgScaledHeight, bmpFactoryOpt.inPreferredConfig);
		final Canvas canvas = new Canvas(result);

		Bitmap chunk;
		float chunkTop = 0.0f;
		// The final strip is clamped to the image height. A height of 3072 with 64-row strips
		// gives 48 strips.
		for (int y = requestHeight; y < (imgHeight + requestHeight); y += requestHeight, chunkTop += m) {
			if (y > imgHeight)
				chunkRect.set(0, (y - requestHeight), imgWidth, imgHeight);
			else
				chunkRect.set(0, (y - requestHeight), imgWidth, y);

			chunk = reg.decodeRegion(chunkRect, bmpFactoryOpt);
			if (chunk != null) {
				matrix.reset();
				// Order matters: scale the strip, place it at its row, rotate the whole, then
				// shift back into view.
				matrix.setScale(
						scale,
						scale);

				matrix.postTranslate(
						0.0f,
						chunkTop);
				matrix.postRotate(rotate);
				matrix.postTranslate(
						dataX,
						dataY);

				canvas.drawBitmap(chunk, matrix, paint);
				chunk.recycle();
			}
		}
		reg.recycle();

		return result;
	}
}
