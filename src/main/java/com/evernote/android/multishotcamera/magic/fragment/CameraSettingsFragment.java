package com.evernote.android.multishotcamera.magic.fragment;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.multishotcamera.magic.data.MagicPref;

import logging2.Logger2;

/**
 * Remembers the user's camera settings between sessions (a fragment without a view): the camera
 * used last ({@link #getLastCameraType(Context)}, which the camera opens with) and each camera's
 * flash mode, which is given back when that camera opens.
 */
public class CameraSettingsFragment extends BaseMagicFragment {

    /**
     * @return the camera the user used last, the back camera the first time
     */
    @NonNull
    public static CameraHolder.CameraType getLastCameraType(@NonNull Context context) {
        String name = MagicPref.getString(context, MagicPref.LAST_CAMERA_TYPE, CameraHolder.CameraType.BACK.name());
        try {
            return CameraHolder.CameraType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return CameraHolder.CameraType.BACK;
        }
    }

    @Override
    protected void onCameraOpened() {
        super.onCameraOpened();
        if (mActivity == null) {
            return;
        }

        MagicPref.setString(mActivity, MagicPref.LAST_CAMERA_TYPE, mCameraHolder.getCameraType().name());

        String flashModeName = MagicPref.getString(mActivity, MagicPref.createKeyForCameraType(MagicPref.LAST_FLASH_MODE), null);
        if (flashModeName == null) {
            return;
        }
        try {
            CameraSettings.FlashMode flashMode = CameraSettings.FlashMode.valueOf(flashModeName);
            CameraSettings settings = mCameraHolder.getCameraSettings();
            if (settings != null && settings.getFlashMode() != flashMode && settings.isFlashModeSupported(flashMode)) {
                settings.edit().setFlashMode(flashMode).apply();
            }
        } catch (IllegalArgumentException e) {
            Logger2.logError(e, "Unknown flash mode %s", flashModeName);
        }
    }

    @Override
    protected void onCameraSettingsChange(@NonNull CameraSettings.Change cameraSettings) {
        super.onCameraSettingsChange(cameraSettings);
        if (mActivity != null && cameraSettings.isChanged(CameraSettings.FLASH_MODE)) {
            CameraSettings.FlashMode flashMode = cameraSettings.getNewValues().getFlashMode();
            if (flashMode != null) {
                MagicPref.setString(mActivity, MagicPref.createKeyForCameraType(MagicPref.LAST_FLASH_MODE), flashMode.name());
            }
        }
    }
}
