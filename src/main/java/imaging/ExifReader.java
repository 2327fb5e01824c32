package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import app.image.importer.ExifOrientation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Builds ImageData from encoded bytes, RGBA pixels or a bitmap; reads encoded bytes (size, format, EXIF orientation)
 * and decodes them scaled down.
 */
public final class ExifReader {

    private ExifReader() {
    }

    /** Encoded JPEG or PNG bytes; the size is read from the encoded header. */
    public static Builder compressed(byte[] data, ImageFormat2 format) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return new Builder(data, format, options.outWidth, options.outHeight);
    }

    /** RGBA pixels (4 bytes a pixel) of the given size. */
    public static Builder rgba(byte[] data, int width, int height) {
        return new Builder(data, ImageFormat2.RGBA, width, height);
    }

    /** The bitmap's pixels as RGBA (other configs are copied to ARGB_8888 first). */
    public static Builder fromBitmap(Bitmap bitmap) {
        Bitmap source = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(source.getByteCount());
        source.copyPixelsToBuffer(buffer);
        return new Builder(buffer.array(), ImageFormat2.RGBA, source.getWidth(), source.getHeight());
    }

    /** A reader of encoded (JPEG, PNG) bytes. */
    public static Reader from(byte[] data) {
        return new Reader(data);
    }

    public static final class Reader {
        private final byte[] mData;
        private final BitmapFactory.Options mBounds = new BitmapFactory.Options();

        Reader(byte[] data) {
            mData = data;
            mBounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, mBounds);
        }

        /** Size and format read from the encoded header (PNG for image/png, else JPEG). */
        public ImageData getImageInfo() {
            ImageFormat2 format = "image/png".equals(mBounds.outMimeType) ? ImageFormat2.PNG : ImageFormat2.JPEG;
            return new ImageData(mData, format, mBounds.outWidth, mBounds.outHeight);
        }

        /**
         * The power of two to decode with: the largest that keeps at least the requested size, raised until the image
         * fits the maximum size.
         */
        public int calculateSampleSize(int reqWidth, int reqHeight, int maxWidth, int maxHeight) {
            boolean swapped = getRotation() % 180 != 0;
            int width = swapped ? mBounds.outHeight : mBounds.outWidth;
            int height = swapped ? mBounds.outWidth : mBounds.outHeight;
            int sampleSize = 1;
            while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
            while (width / sampleSize > maxWidth || height / sampleSize > maxHeight) {
                sampleSize *= 2;
            }
            return sampleSize;
        }

        /** Decodes with calculateSampleSize (into reuse when given) and turns the bitmap upright by its EXIF orientation. */
        public Bitmap getBitmap(int reqWidth, int reqHeight, int maxWidth, int maxHeight, Bitmap reuse, Bitmap.Config config) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = calculateSampleSize(reqWidth, reqHeight, maxWidth, maxHeight);
            options.inPreferredConfig = config;
            if (reuse != null) {
                options.inMutable = true;
                options.inBitmap = reuse;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(mData, 0, mData.length, options);
            int degrees = getRotation();
            if (bitmap == null || degrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        private int getRotation() {
            try {
                return ExifOrientation.read(new ByteArrayInputStream(mData)).getRotation();
            } catch (IOException e) {
                return 0;
            }
        }
    }

    public static final class Builder {
        private final byte[] mData;
        private final ImageFormat2 mFormat;
        private final int mWidth;
        private final int mHeight;

        Builder(byte[] data, ImageFormat2 format, int width, int height) {
            mData = data;
            mFormat = format;
            mWidth = width;
            mHeight = height;
        }

        public ImageData build() {
            return new ImageData(mData, mFormat, mWidth, mHeight);
        }
    }
}
