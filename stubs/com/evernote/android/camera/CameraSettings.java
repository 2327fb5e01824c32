// Stand-in for the camera library's CameraSettings (com.evernote.android.camera, the maker's camera
// library): the flash mode, capture mode and orientation of the camera and the flash modes it
// supports. Settings are changed through an Editor, whose apply() hands them to CameraHolder, which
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

    protected CameraSettings(FlashMode flashMode, CaptureMode captureMode, int orientation, List<FlashMode> supportedFlashModes) {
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

        Editor(CameraSettings base) {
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

        CameraSettings build() {
            return new CameraSettings(mFlashMode, mCaptureMode, mOrientation, mBase.mSupportedFlashModes);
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

        /** key is FLASH_MODE, CAPTURE_MODE or ORIENTATION. */
        public boolean isChanged(String key) {
            switch (key) {
                case FLASH_MODE:
                    return mOldValues.mFlashMode != mNewValues.mFlashMode;
                case CAPTURE_MODE:
                    return mOldValues.mCaptureMode != mNewValues.mCaptureMode;
                case ORIENTATION:
                    return mOldValues.mOrientation != mNewValues.mOrientation;
                default:
                    throw new IllegalArgumentException("unknown setting " + key);
            }
        }
    }
}
