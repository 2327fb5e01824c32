// Stand-in for the camera library's CameraHolder (com.evernote.android.camera, the maker's camera
// library), the one holder of the device camera. This build drives no camera hardware: opening a
// camera (or taking a picture) reports a CameraException to the lifecycle listeners on the main
// thread, so the screens show their camera failure state; no preview runs and no frame arrives. The
// settings, the chosen camera, the listeners and the frame callbacks are kept as the callers set them.
package com.evernote.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CameraHolder {

    public enum Facing {
        BACK, FRONT
    }

    public enum CameraType {
        BACK, FRONT
    }

    /** Gets each preview frame (YUV data of the preview size and format). */
    public interface FrameCallback {
        void onFrame(byte[] data, int width, int height, int previewFormat);
    }

    /** Gets the JPEG data of a picture taken. */
    public interface PictureCallback {
        void onCapture(byte[] imageBytes, int imageWidth, int imageHeight);
    }

    private static CameraHolder sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<CameraLifecycleListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<FrameCallback> mFrameCallbacks = new CopyOnWriteArrayList<>();

    private CameraSettings mSettings = new CameraSettings.Default();
    private Facing mFacing = Facing.BACK;
    private boolean mCameraOpen;
    private boolean mPreviewRunning;
    private int mPreviewSessionId;
    private boolean mLocationEnabled;

    private CameraHolder() {
    }

    public static synchronized boolean isInitialized() {
        return sInstance != null;
    }

    /** The context is not kept: no camera service is asked for. */
    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new CameraHolder();
        }
    }

    /** initialize must have run first. */
    public static synchronized CameraHolder getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("CameraHolder.initialize was not called");
        }
        return sInstance;
    }

    public void addLifecycleListener(CameraLifecycleListener listener) {
        mListeners.add(listener);
    }

    public void removeLifecycleListener(CameraLifecycleListener listener) {
        mListeners.remove(listener);
    }

    public void addFrameCallback(FrameCallback callback) {
        mFrameCallbacks.add(callback);
    }

    public void removeFrameCallback(FrameCallback callback) {
        mFrameCallbacks.remove(callback);
    }

    /** Opens the camera that options name (Default when null); the async flag only picks the thread. */
    public void openCamera(@Nullable CameraStartOptions options, boolean async) {
        mFacing = (options != null ? options : new CameraStartOptions.Default()).getFacing();
        if (async) {
            new Thread(this::failToOpen, "CameraHolder-open").start();
        } else {
            failToOpen();
        }
    }

    public void openCamera(Facing facing, @Nullable CameraStartOptions options) {
        mFacing = facing;
        failToOpen();
    }

    private void failToOpen() {
        mCameraOpen = false;
        reportBadState(new CameraException("no camera can be opened: this build drives no camera hardware"));
    }

    private void reportBadState(CameraException e) {
        mMainHandler.post(() -> {
            for (CameraLifecycleListener listener : mListeners) {
                listener.onBadStateOccurred(e);
            }
        });
    }

    /** The camera is not changed while open is asked again (a camera switch reopens it). */
    public void switchCamera() {
        openCamera(mFacing == Facing.BACK ? Facing.FRONT : Facing.BACK, null);
    }

    /** Chooses the camera of the given type; an open camera is reopened as that one. */
    public void setCameraType(CameraType cameraType, @Nullable CameraStartOptions options) {
        mFacing = cameraType == CameraType.FRONT ? Facing.FRONT : Facing.BACK;
        if (mCameraOpen) {
            openCamera(mFacing, options);
        }
    }

    public CameraType getCameraType() {
        return mFacing == Facing.FRONT ? CameraType.FRONT : CameraType.BACK;
    }

    public Facing getFacing() {
        return mFacing;
    }

    /** The cameras the device has (android.hardware.Camera's count). */
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public boolean isCameraReady() {
        return mCameraOpen;
    }

    /** The settings the next picture and preview use. */
    @NonNull
    public CameraSettings getCameraSettings() {
        return mSettings;
    }

    /** The settings of the open camera, or null while no camera is open. */
    @Nullable
    public CameraSettings getSettings() {
        return mCameraOpen ? mSettings : null;
    }

    /** Replaces the settings; with notify, the listeners get what changed. */
    public void applySettings(@NonNull CameraSettings settings, boolean notify) {
        CameraSettings old = mSettings;
        mSettings = settings;
        if (notify) {
            CameraSettings.Change change = new CameraSettings.Change(old, settings);
            for (CameraLifecycleListener listener : mListeners) {
                listener.onCameraChangeSettings(change);
            }
        }
    }

    public boolean isPreviewRunning() {
        return mPreviewRunning;
    }

    /** Each preview start gets a new session id. */
    public int getPreviewSessionId() {
        return mPreviewSessionId;
    }

    /** Whether the preview of that session runs and shows in the view. */
    public boolean isPreviewStarted(TextureView textureView, int previewSessionId) {
        return mPreviewRunning && previewSessionId == mPreviewSessionId && textureView != null && textureView.isAvailable();
    }

    /** A caller's word that the preview shows: the listeners' started UI callbacks run. */
    public void notifyPreviewStarted() {
        if (!mPreviewRunning) {
            return;
        }
        mMainHandler.post(() -> {
            for (CameraLifecycleListener listener : mListeners) {
                listener.onCameraPreviewStartedUi();
            }
        });
    }

    /**
     * Whether pictures get the device location. No picture is taken in this build, so the choice
     * is only kept.
     */
    public void setLocationEnabled(Context context, boolean enabled) {
        mLocationEnabled = enabled;
    }

    /** With no open camera nothing is taken, and the failure goes to the listeners. */
    public void takePicture(@Nullable Runnable shutterCallback, PictureCallback callback, boolean focus) {
        if (!mCameraOpen) {
            reportBadState(new CameraException("no picture taken: no camera is open"));
        }
    }

    /**
     * A half turn of the display, which brings no configuration change: the orientation that
     * pictures are taken at turns by 180 degrees, and the listeners are told.
     */
    public void onRotatedBy180() {
        applySettings(mSettings.edit().setOrientation((mSettings.getOrientation() + 180) % 360).build(), true);
    }
}
