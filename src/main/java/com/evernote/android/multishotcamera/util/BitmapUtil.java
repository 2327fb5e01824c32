/*
 * Converts, crops, rotates, flips and compresses ImageData values, mostly by loading pixels into a
 * PageCam TRANSFORM session and reading them back in the requested format. processImage loads
 * JPEG, RGBA or PNG input with a flip mode, and getImageData reads the session output as JPEG,
 * RGBA or PNG. Each session call is waited on with blockingGet. compress, flipImage and
 * rotateImage return the unchanged input on error, while convertTo lets errors reach the caller.
 * Cropping uses BitmapRegionDecoder or Bitmap.createBitmap instead of a session.
 */
package com.evernote.android.multishotcamera.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import app.functional.UnaryFunction;

import imaging.ExifReader;
import imaging.ImageFormat2;
import imaging.ImageData;

import com.evernote.android.pagecam.FlipMode;
import com.evernote.android.pagecam.PageCam;
import com.evernote.android.pagecam.PageCamMode;
import com.evernote.android.pagecam.PageCamSession;
import com.evernote.android.pagecam.PageCamSource;

import logging2.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressWarnings("UnusedDeclaration")
final class BitmapUtil {

    public static final Bitmap.Config PREFERRED_CONFIG = Bitmap.Config.RGB_565;

    private BitmapUtil () {}

    public static ImageData compress(final ImageData image) {
        return compress(image, image.getFormat());
    }

    /**
     * Round-trips the image through a session with no flip; on any error the input comes back
     * unchanged, still in its own format rather than outType.
     */
    public static ImageData compress(final ImageData image, ImageFormat2 outType){
        return PageCam.instance.runWithSession(PageCamMode.TRANSFORM, true, new UnaryFunction<PageCamSession, ImageData>() {
            @Override
            public ImageData invoke(PageCamSession session) {
                return processImage(session, image, FlipMode.NOP, outType);
            }
        }).onErrorReturnItem(image).blockingGet();
    }

    public static ImageData convertTo(final ImageData current, final ImageFormat2 newType) {
        // Even when the format already matches, a new ImageData is built through ExifReader from
        // the same data instead of returning current.
        if (newType.equals(current.getFormat())) {
            if (newType.isCompressed()) {
                return ExifReader.compressed(current.getData(), current.getFormat()).build();
            } else {
                return ExifReader.rgba(current.getData(), current.getWidth(), current.getHeight()).build();
            }
        }

        // Unlike compress, a session failure here is not caught, so blockingGet rethrows it to the
        // caller.
        return PageCam.instance.runWithSession(PageCamMode.TRANSFORM, true, new UnaryFunction<PageCamSession, ImageData>() {
            @Override
            public ImageData invoke(PageCamSession session) {
                return processImage(session, current, FlipMode.NOP, newType);
            }
        }).blockingGet();
    }

    public static ImageData crop(final ImageData image, final Rect crop) {
        return crop(image, crop, image.getFormat());
    }

    public static ImageData crop(final ImageData image, final Rect crop, ImageFormat2 outType) {
        // Compressed input is decoded only within the crop rectangle; the decoded Bitmap is
        // wrapped and converted when its format differs from outType.
        if (image.getFormat().isCompressed()) {
            try {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(image.getData(), 0, image.getData().length, true);
                ImageData wrapper;
                try {
                    wrapper = ExifReader.fromBitmap(decoder.decodeRegion(crop, null)).build();
                } finally {
                    // recycle runs in finally so the decoder is released even if decodeRegion
                    // throws.
                    decoder.recycle();
                }
                if (wrapper.getFormat().equals(outType)) {
                    return wrapper;
                } else {
                    return convertTo(wrapper, outType);
                }
            } catch (IOException e) {
                Logger2.logError(e);
                return image;
            }
        } else {
            // Uncompressed input is cropped by copying the rectangle out of its bitmap, and
            // createBitmap throws if the rectangle extends past the image.
            ImageData wrapper = ExifReader.fromBitmap(Bitmap.createBitmap(image.toBitmapImage().getBitmap(), crop.left, crop.top, crop.width(), crop.height())).build();
            if (wrapper.getFormat().equals(outType)) {
                return wrapper;
            } else {
                return convertTo(wrapper, outType);
            }
        }
    }

    public static ImageData flipImage(final ImageData image, final boolean vertical) {
        return flipImage(image, vertical, image.getFormat());
    }

    public static ImageData flipImage(final ImageData image, final boolean vertical, final ImageFormat2 outType) {
        return PageCam.instance.runWithSession(PageCamMode.TRANSFORM, true, new UnaryFunction<PageCamSession, ImageData>() {
            @Override
            public ImageData invoke(PageCamSession session) {
                // The error is logged inside the session and rethrown so onErrorReturnItem can
                // substitute the original image.
                try {
                    return processImage(session, image, vertical ? FlipMode.FLIP_VERT : FlipMode.FLIP_HORZ, outType);
                } catch (RuntimeException e) {
                    Logger2.logError(e);
                    throw e;
                }
            }
        }).onErrorReturnItem(image).blockingGet();
    }

    public static Bitmap fromCompressed(final byte[] array) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 is requested so the decoded pixels use four bytes each, matching the RGBA
        // layout processImage loads.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(array, 0, array.length, options);
    }

    public static Bitmap fromRgba(final byte[] array, final int width, final int height) {
        // array must hold at least width * height * 4 bytes in ARGB_8888 order, for example 16
        // bytes for 2x2.
        ByteBuffer buffer = ByteBuffer.wrap(array);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    private static ImageData getImageData(PageCamSession session, ImageFormat2 outType) {
        // Each supported format reads its own session source; any other format reaches the
        // exception below.
        switch (outType) {
            case JPEG:
                return ExifReader.compressed(session.getImageBytes(PageCamSource.JPEG), ImageFormat2.JPEG).build();
            case RGBA:
                // receives width and height of the raw image
                int[] sizes = new int[2];
                byte [] b = session.getImageBytesWithSize(PageCamSource.RAW, sizes);
                return ExifReader.rgba(b, sizes[0], sizes[1]).build();
            case PNG:
                return ExifReader.compressed(session.getImageBytes(PageCamSource.PNG), ImageFormat2.PNG).build();
        }

        throw new IllegalStateException("not implemented");
    }

    private static ImageData processImage(PageCamSession session, ImageData image, FlipMode flipMode, ImageFormat2 outType) {

        // The flip mode is applied as the image is loaded, so getImageData reads back pixels that
        // are already transformed.
        switch (image.getFormat()) {
            case JPEG:
                session.loadJpeg(image.getData(), flipMode);
                break;
            case RGBA:
                session.loadRgba(image.getData(), image.getWidth(), image.getHeight(), flipMode);
                break;

            case PNG:
                // PNG input is decoded to a Bitmap and loaded as RGBA pixels, using the width and
                // height stored on the ImageData.
                Bitmap bitmap = fromCompressed(image.getData());
                if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                    Bitmap converted = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (converted == null) {
                        Logger2.logError("Changing the bitmap config failed");
                    } else {
                        bitmap = converted;
                    }
                }

                // The buffer is sized to the bitmap's byte count, so its backing array holds
                // exactly the pixels that copyPixelsToBuffer writes.
                ByteBuffer bb = ByteBuffer.allocate(bitmap.getByteCount());
                bitmap.copyPixelsToBuffer(bb);
                session.loadRgba(bb.array(), image.getWidth(), image.getHeight(), flipMode);
                break;

            default:
                throw new IllegalStateException("not implemented");
        }

        return getImageData(session, outType);
    }

    public static ImageData rotateImage(final ImageData image, final int degrees) {
        return rotateImage(image, degrees, image.getFormat());
    }

    public static ImageData rotateImage(final  ImageData image, final int degrees, ImageFormat2 outType) {
        // Zero degrees never opens a session: a matching format returns the input itself, and any
        // other format goes through convertTo.
        if (degrees == 0 && outType.equals(image.getFormat())) {
            return image;
        }
        if (degrees == 0) {
            return convertTo(image, outType);
        }
        return PageCam.instance.runWithSession(PageCamMode.TRANSFORM, true, new UnaryFunction<PageCamSession, ImageData>() {
            @Override
            public ImageData invoke(PageCamSession session) {
                try {
                    // FlipMode.fromValue maps the degree count to a flip mode, so rotation shares
                    // the load-with-flip path that flipImage uses.
                    return processImage(session, image, FlipMode.fromValue(degrees), outType);
                } catch (RuntimeException e) {
                    Logger2.logError(e);
                    throw e;
                }
            }
        }).onErrorReturnItem(image).blockingGet();
    }

    public static byte[] toCompressed(final Bitmap bitmap) throws IOException {
        return toCompressed(bitmap, Bitmap.CompressFormat.JPEG);
    }

    public static byte[] toCompressed(final Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        return toCompressed(bitmap, format, 100);
    }

    public static byte[] toCompressed(final Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws IOException {
        // The shorter overloads default to JPEG at quality 100, and a false return from
        // Bitmap.compress becomes an IOException.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            if (!bitmap.compress(format, quality, output)) {
                throw new IOException("could not compress bitmap");
            }
            return output.toByteArray();
        } finally {
            IoUtil.close(output);
        }
    }
}
