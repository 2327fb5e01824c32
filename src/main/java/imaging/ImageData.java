package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

/**
 * An image as bytes: encoded (JPEG, PNG) or RGBA pixels, with its size in pixels. Built by ExifReader.
 */
public final class ImageData {

    private final byte[] mData;
    private final ImageFormat2 mFormat;
    private final int mWidth;
    private final int mHeight;

    ImageData(byte[] data, ImageFormat2 format, int width, int height) {
        mData = data;
        mFormat = format;
        mWidth = width;
        mHeight = height;
    }

    public byte[] getData() {
        return mData;
    }

    public ImageFormat2 getFormat() {
        return mFormat;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** The image as a bitmap: RGBA pixels are copied into an ARGB_8888 bitmap, encoded bytes are decoded. */
    public BitmapImage toBitmapImage() {
        Bitmap bitmap;
        if (mFormat.isCompressed()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeByteArray(mData, 0, mData.length, options);
        } else {
            bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(mData));
        }
        return new BitmapImage(bitmap);
    }

    /** An image held as a bitmap. */
    public static final class BitmapImage {
        private final Bitmap mBitmap;

        BitmapImage(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }
    }
}
