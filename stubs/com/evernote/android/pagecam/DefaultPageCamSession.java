// Stand-in for the maker's document-camera engine (com.evernote.android.pagecam, a native image
// engine that no registry serves): the session that works without the engine. TRANSFORM work is done
// with the platform's bitmaps: an image is decoded (or wrapped from RGBA pixels), turned by its
// FlipMode with a Matrix and read back compressed or as RGBA pixels. AUTO page detection needs the
// engine: every frame reports SEARCHING with an empty quad.
package com.evernote.android.pagecam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class DefaultPageCamSession implements PageCamSession {

    private static final String TAG = "PageCam";
    private static final int JPEG_QUALITY = 90;

    private PageCamMode mMode = PageCamMode.AUTO;
    private boolean mFlag;
    private boolean mDebug;
    private Bitmap mImage;

    @Override
    public void setMode(PageCamMode mode, boolean flag) {
        mMode = mode;
        mFlag = flag;
    }

    @Override
    public void processImageCompressed(byte[] data, FlipMode flipMode) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            throw new IllegalArgumentException("Not a decodable image, " + data.length + " bytes");
        }
        load(bitmap, flipMode);
    }

    @Override
    public void processImageRaw(byte[] rgba, int width, int height, FlipMode flipMode) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
        load(bitmap, flipMode);
    }

    private void load(Bitmap bitmap, FlipMode flipMode) {
        Matrix matrix = new Matrix();
        switch (flipMode) {
            case FLIP_HORZ:
                matrix.preScale(-1f, 1f);
                break;
            case FLIP_VERT:
                matrix.preScale(1f, -1f);
                break;
            case ROTATE_90:
                matrix.postRotate(90f);
                break;
            case ROTATE_180:
                matrix.postRotate(180f);
                break;
            case ROTATE_270:
                matrix.postRotate(270f);
                break;
            default:
                break;
        }
        Bitmap turned = matrix.isIdentity() ? bitmap
                : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (turned != bitmap) {
            bitmap.recycle();
        }
        release();
        mImage = turned;
    }

    @Override
    public byte[] readBytes(PageCamSource source) {
        if (mImage == null) {
            throw new IllegalStateException("No image loaded");
        }
        if (source == PageCamSource.RAW) {
            ByteBuffer buffer = ByteBuffer.allocate(mImage.getByteCount());
            mImage.copyPixelsToBuffer(buffer);
            return buffer.array();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (source == PageCamSource.PNG) {
            mImage.compress(Bitmap.CompressFormat.PNG, 100, out);
        } else {
            mImage.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        }
        return out.toByteArray();
    }

    @Override
    public byte[] loadData(PageCamSource source, int[] sizes) {
        byte[] bytes = readBytes(source);
        if (sizes != null) {
            sizes[0] = mImage.getWidth();
            sizes[1] = mImage.getHeight();
        }
        return bytes;
    }

    @Override
    public PageCamResult processImage(byte[] rgba, int width, int height, FlipMode flipMode, boolean forceCpu) {
        if (mDebug) {
            Log.d(TAG, "Frame " + width + "x" + height + " in " + mMode + ": no engine, searching");
        }
        return new PageCamResult(PageCamState.SEARCHING, PageCamQuad.createEmpty(), 0);
    }

    @Override
    public void reset() {
        release();
    }

    @Override
    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    @Override
    public PageCamConfig getConfig() {
        return new PageCamConfig(mMode, mFlag);
    }

    @Override
    public void close() {
        release();
        mDebug = false;
    }

    @Override
    public void release() {
        if (mImage != null) {
            mImage.recycle();
            mImage = null;
        }
    }
}
