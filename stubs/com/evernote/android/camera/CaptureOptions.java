// Stand-in for the camera library's CaptureOptions (com.evernote.android.camera, the maker's camera
// library): how a picture is taken on this device. Zero shutter lag is asked for where the platform
// offers it (Android 8.0 and later); the shutter sound plays unless the camera lets it be turned off.
package com.evernote.android.camera;

import android.hardware.Camera;
import android.os.Build;

public final class CaptureOptions {

    private CaptureOptions() {
    }

    public static CameraSettings.CaptureMode getCaptureMode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? CameraSettings.CaptureMode.ZERO_SHUTTER_LAG : CameraSettings.CaptureMode.DEFAULT;
    }

    /** True unless the back camera reports that its shutter sound can be disabled. */
    public static boolean isShutterSoundEnabled() {
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return !info.canDisableShutterSound;
            }
        }
        return true;
    }
}
