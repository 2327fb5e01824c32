// Stand-in for the camera library's CameraSettings (com.evernote.android.camera, the maker's camera
// library): the flash mode, capture mode and orientation of the camera and the flash modes it
// supports, and the zoom (1 = none, up to the camera's maximum; no camera here, so the maximum is 1). Settings are changed through an Editor, whose apply() hands them to CameraHolder, which
// tells its listeners what changed (Change).
package com.evernote.android.camera;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CameraSettings {

    public static final String FLASH_MODE = "flash_mode";
    public static final String CAPTURE_MODE = "capture_mode";
    public static final String ORIENTATION = "orientation";
    public static final String ZOOM = "zoom";

    public enum FlashMode {
        OFF, AUTO, ALWAYS_FLASH, TORCH, RED_EYE
    }

    public enum CaptureMode {
        DEFAULT, ZERO_SHUTTER_LAG
    }

    private final FlashMode mFlashMode;
    private final CaptureMode mCaptureMode;
    private final int mOrientation;
    private final List<FlashMode> mSupportedFlashModes;
    private final float mZoom;
    private final float mMaxZoom;

    protected CameraSettings(FlashMode flashMode, CaptureMode captureMode, int orientation, List<FlashMode> supportedFlashModes) {
        this(flashMode, captureMode, orientation, supportedFlashModes, 1f, 1f);
    }

    private CameraSettings(FlashMode flashMode, CaptureMode captureMode, int orientation, List<FlashMode> supportedFlashModes,
            float zoom, float maxZoom) {
        mZoom = zoom;
        mMaxZoom = maxZoom;
        mFlashMode = flashMode;
        mCaptureMode = captureMode;
        mOrientation = orientation;
        mSupportedFlashModes = Collections.unmodifiableList(new ArrayList<>(supportedFlashModes));
    }

    public FlashMode getFlashMode() {
        return mFlashMode;
    }

    /** The orientation, in degrees, that pictures are taken at. */
    public int getOrientation() {
        return mOrientation;
    }

    public List<FlashMode> getSupportedFlashModes() {
        return mSupportedFlashModes;
    }

    public boolean isFlashModeSupported(FlashMode flashMode) {
        return mSupportedFlashModes.contains(flashMode);
    }

    /** The zoom factor, 1 for none. */
    public float getZoom() {
        return mZoom;
    }

    /** The largest zoom factor the camera takes. */
    public float getMaxZoom() {
        return mMaxZoom;
    }

    public Editor edit() {
        return new Editor(this);
    }

    /** Flash off, default capture, orientation 0, and only OFF among the flash modes. */
    public static class Default extends CameraSettings {
        public Default() {
            super(FlashMode.OFF, CaptureMode.DEFAULT, 0, Collections.singletonList(FlashMode.OFF));
        }
    }

    /** Collects changes to a copy of the settings; apply() hands the copy to CameraHolder. */
    public static class Editor {
        private final CameraSettings mBase;
        private FlashMode mFlashMode;
        private CaptureMode mCaptureMode;
        private int mOrientation;
        private float mZoom;

        Editor(CameraSettings base) {
            mZoom = base.mZoom;
            mBase = base;
            mFlashMode = base.mFlashMode;
            mCaptureMode = base.mCaptureMode;
            mOrientation = base.mOrientation;
        }

        public Editor setFlashMode(FlashMode flashMode) {
            mFlashMode = flashMode;
            return this;
        }

        public Editor setCaptureMode(CaptureMode captureMode) {
            mCaptureMode = captureMode;
            return this;
        }

        public Editor setOrientation(int orientation) {
            mOrientation = orientation;
            return this;
        }

        /** Kept within 1 and the camera's maximum. */
        public Editor setZoom(float zoom) {
            mZoom = Math.max(1f, Math.min(zoom, mBase.mMaxZoom));
            return this;
        }

        CameraSettings build() {
            return new CameraSettings(mFlashMode, mCaptureMode, mOrientation, mBase.mSupportedFlashModes, mZoom, mBase.mMaxZoom);
        }

        public void apply() {
            CameraHolder.getInstance().applySettings(build(), true);
        }
    }

    /** The settings before and after a change, and which of them changed. */
    public static class Change {
        private final CameraSettings mOldValues;
        private final CameraSettings mNewValues;

        Change(@NonNull CameraSettings oldValues, @NonNull CameraSettings newValues) {
            mOldValues = oldValues;
            mNewValues = newValues;
        }

        @NonNull
        public CameraSettings getNewValues() {
            return mNewValues;
        }

        /** key is FLASH_MODE, CAPTURE_MODE, ORIENTATION or ZOOM. */
        public boolean isChanged(String key) {
            switch (key) {
                case FLASH_MODE:
                    return mOldValues.mFlashMode != mNewValues.mFlashMode;
                case CAPTURE_MODE:
                    return mOldValues.mCaptureMode != mNewValues.mCaptureMode;
                case ORIENTATION:
                    return mOldValues.mOrientation != mNewValues.mOrientation;
                case ZOOM:
                    return mOldValues.mZoom != mNewValues.mZoom;
                default:
                    throw new IllegalArgumentException("unknown setting " + key);
            }
        }
    }
}
