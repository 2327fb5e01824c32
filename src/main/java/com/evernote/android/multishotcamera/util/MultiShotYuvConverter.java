package com.evernote.android.multishotcamera.util;

import android.content.Context;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.util.Arrays;

/**
 * Turns camera preview frames (YUV, as the camera delivers them) into pixels for the page detection:
 * RGBA (4 bytes a pixel) through RenderScript where the device has it, or grayscale (1 byte a pixel,
 * the frame's luminance plane) without it.
 */
public class MultiShotYuvConverter {

    private final Context mContext;

    private RenderScript mRenderScript;
    private ScriptIntrinsicYuvToRGB mScript;
    private Boolean mRenderScriptSupported;

    private Allocation mIn;
    private Allocation mOut;
    private int mWidth;
    private int mHeight;
    private int mFormat;

    public MultiShotYuvConverter(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Whether RenderScript can be started on this device (tried once). */
    public synchronized boolean isRenderScriptSupported() {
        if (mRenderScriptSupported == null) {
            try {
                mRenderScript = RenderScript.create(mContext);
                mScript = ScriptIntrinsicYuvToRGB.create(mRenderScript, Element.U8_4(mRenderScript));
                mRenderScriptSupported = true;
            } catch (RSRuntimeException | UnsatisfiedLinkError e) {
                mRenderScriptSupported = false;
            }
        }
        return mRenderScriptSupported;
    }

    /**
     * The frame as RGBA pixels. The intrinsic reads the frame as NV21, the camera's preview format;
     * previewFormat only tells a changed stream (the buffers are made again).
     */
    public synchronized byte[] convertYuvToRgbaByte(byte[] yuv, int width, int height, int previewFormat) {
        if (!isRenderScriptSupported()) {
            return null;
        }
        if (mIn == null || yuv.length != mIn.getType().getX() || width != mWidth || height != mHeight || previewFormat != mFormat) {
            Type inType = new Type.Builder(mRenderScript, Element.U8(mRenderScript)).setX(yuv.length).create();
            Type outType = new Type.Builder(mRenderScript, Element.RGBA_8888(mRenderScript))
                    .setX(width).setY(height).create();
            if (mIn != null) {
                mIn.destroy();
            }
            if (mOut != null) {
                mOut.destroy();
            }
            mIn = Allocation.createTyped(mRenderScript, inType, Allocation.USAGE_SCRIPT);
            mOut = Allocation.createTyped(mRenderScript, outType, Allocation.USAGE_SCRIPT);
            mWidth = width;
            mHeight = height;
            mFormat = previewFormat;
        }
        mIn.copyFrom(yuv);
        mScript.setInput(mIn);
        mScript.forEach(mOut);

        byte[] rgba = new byte[width * height * 4];
        mOut.copyTo(rgba);
        return rgba;
    }

    /** The frame's luminance plane (the first width * height bytes of a YUV frame), one byte a pixel. */
    public byte[] convertYuvToGrayscaleFast(byte[] yuv, int width, int height) {
        return Arrays.copyOf(yuv, width * height);
    }
}
