package com.evernote.android.multishotcamera.magic.fragment;

import android.os.Build;

import com.evernote.android.camera.CameraSettings;
import com.evernote.android.multishotcamera.magic.data.MagicPref;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.multishotcamera.magic.state.State;
import com.evernote.android.multishotcamera.util.TrackingHelper;

/**
 * Tracks the camera screen (a fragment without a view): once per device (until the OS is
 * upgraded, see {@link MagicPref}) what its camera offers and whether it can capture automatically,
 * and every switch between the capture modes.
 */
public class TrackingFragment extends BaseMagicFragment {

    private static final String CATEGORY = "multishot_camera";

    @Override
    protected void onCameraOpened() {
        super.onCameraOpened();
        if (mActivity == null || mActivity.getEvernoteAppHelper() == null) {
            return;
        }
        TrackingHelper trackingHelper = mActivity.getEvernoteAppHelper().getTrackingHelper();

        if (!MagicPref.getBoolean(mActivity, MagicPref.CAMERA_PARAMETERS_TRACKED, false)) {
            CameraSettings settings = mCameraHolder.getCameraSettings();
            String label = Build.MANUFACTURER + ' ' + Build.MODEL
                    + ", cameras " + mCameraHolder.getCameraCount()
                    + ", flash modes " + (settings != null ? settings.getSupportedFlashModes() : "[]")
                    + ", max zoom " + (settings != null ? settings.getMaxZoom() : 0f);
            trackingHelper.trackEvent(CATEGORY, "camera_parameters", label, 0L);
            MagicPref.setBoolean(mActivity, MagicPref.CAMERA_PARAMETERS_TRACKED, true);
        }

        if (!MagicPref.getBoolean(mActivity, MagicPref.AUTO_CAPTURE_CAPABLE_TRACKED, false)) {
            trackingHelper.trackEvent(CATEGORY, "auto_capture_capable", String.valueOf(AutoCaptureCapable.isCapable()), 0L);
            MagicPref.setBoolean(mActivity, MagicPref.AUTO_CAPTURE_CAPABLE_TRACKED, true);
        }
    }

    @Override
    protected void onStateChangeExtension(State newState, State oldState) {
        super.onStateChangeExtension(newState, oldState);
        // only a switch between two capture modes is the user's choice
        if (mActivity != null && mActivity.getEvernoteAppHelper() != null && newState != oldState
                && oldState != null && oldState.isPreviewState() && newState != null && newState.isPreviewState()) {
            mActivity.getEvernoteAppHelper().getTrackingHelper()
                    .trackEvent(CATEGORY, "mode_switched", newState.name().toLowerCase(java.util.Locale.US), 0L);
        }
    }
}
