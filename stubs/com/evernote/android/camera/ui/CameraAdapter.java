// Stand-in for the camera library's CameraAdapter (com.evernote.android.camera.ui, the maker's camera
// library): ties a camera activity's lifecycle and its texture view to CameraHolder (open on resume,
// preview on or off) and turns taps into focus requests. CameraHolder drives no camera here, so a
// focus request reports the touch and then "not focused" to the focus callbacks.
package com.evernote.android.camera.ui;

import android.os.Handler;
import android.os.Looper;

import com.evernote.android.camera.CameraHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraAdapter {

    /** Told where the user touched and whether the camera then focused. */
    public interface FocusCallback {
        void onFocus(boolean focused, boolean autoFocusStarted);

        void onTouch(float x, float y, int viewWidth, int viewHeight);
    }

    private final CameraHolder mCameraHolder;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<FocusCallback> mFocusCallbacks = new CopyOnWriteArrayList<>();
    private boolean mOpenCameraOnResume;
    private boolean mStartPreviewOnResume;
    private boolean mPreviewEnabled;
    private boolean mAutoFocusEnabled;

    public CameraAdapter(CameraHolder cameraHolder) {
        mCameraHolder = cameraHolder;
    }

    public void setOpenCameraOnResume(boolean openCameraOnResume) {
        mOpenCameraOnResume = openCameraOnResume;
    }

    public void setStartPreviewOnResume(boolean startPreviewOnResume) {
        mStartPreviewOnResume = startPreviewOnResume;
    }

    /** With the preview on, resuming the activity asks for the preview too. */
    public void setPreviewEnabled(boolean previewEnabled) {
        mPreviewEnabled = previewEnabled;
    }

    public void setAutoFocusEnabled(boolean autoFocusEnabled) {
        mAutoFocusEnabled = autoFocusEnabled;
    }

    public void addFocusCallback(FocusCallback callback) {
        mFocusCallbacks.add(callback);
    }

    /** Opens the camera chosen in CameraHolder. */
    public void openCamera() {
        mCameraHolder.openCamera(mCameraHolder.getFacing(), null);
    }

    /** Called by BaseCameraActivity.onResume: opens the camera when set to, or when the preview is wanted. */
    void onResume() {
        if (mOpenCameraOnResume || ((mStartPreviewOnResume || mPreviewEnabled) && !mCameraHolder.isCameraReady())) {
            openCamera();
        }
    }

    /** Focuses at a point of the view: the callbacks get the touch, then the focus result. */
    public void focusAt(float x, float y, int viewWidth, int viewHeight) {
        mMainHandler.post(() -> {
            for (FocusCallback callback : mFocusCallbacks) {
                callback.onTouch(x, y, viewWidth, viewHeight);
            }
            boolean focused = mAutoFocusEnabled && mCameraHolder.isCameraReady();
            for (FocusCallback callback : mFocusCallbacks) {
                callback.onFocus(focused, false);
            }
        });
    }
}
