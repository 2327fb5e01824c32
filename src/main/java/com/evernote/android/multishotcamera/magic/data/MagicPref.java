package com.evernote.android.multishotcamera.magic.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.multishotcamera.magic.image.CleanupService;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;

import java.util.Set;

/**
 * Static access to the "MagicCameraSettings" preferences. The file is opened once and cached for
 * the rest of the process.
 */
public final class MagicPref {

    // Whether the magic mode FLE has already been shown
    public static final String FLE_MAGIC_MODE_SHOWN = "FLE_MAGIC_MODE_SHOWN";

    // Was the previous image our magic version?
    public static final String WAS_MAGIC_MODE = "WAS_MAGIC_MODE";

    // The last camera type that was selected
    public static final String LAST_CAMERA_TYPE = "LAST_CAMERA_TYPE";

    // The last flash mode for a specific camera type
    public static final String LAST_FLASH_MODE = "LAST_FLASH_MODE";

    // True if we tracked the camera parameters for this device already
    public static final String CAMERA_PARAMETERS_TRACKED = "CAMERA_PARAMETERS_TRACKED";

    // True if we tracked whether this device is auto capture capable already
    public static final String AUTO_CAPTURE_CAPABLE_TRACKED = "AUTO_CAPTURE_CAPABLE_TRACKED";

    // True if we tracked the black image issue for this device already
    @Deprecated
    public static final String BLACK_IMAGE_ISSUE_TRACKED = "BLACK_IMAGE_ISSUE_TRACKED";
    public static final String BLACK_IMAGE_ISSUE_TRACKED_2 = "BLACK_IMAGE_ISSUE_TRACKED_2";

    // Last recorded OS version, used to reset the API compatibility data on OS upgrade
    private static final String OS_VERSION = "OS_VERSION";

    // Last processing duration
    public static final String PROCESSING_DURATION = "PROCESSING_DURATION";

    // Jpeg sizes that are slow to process
    public static final String SLOW_JPEG_SIZES = "SLOW_JPEG_SIZES";

    // Set of events that have already been tracked
    public static final String TRACKING_EVENTS = "TRACKING_EVENTS";

    /**
     * Set by the first get() call and never cleared afterwards.
     */
    private static SharedPreferences cameraPreferences;

    private MagicPref() {
    }

    /**
     * Suffixes the key with the camera type currently selected in CameraHolder, so each camera
     * type keeps its own value. For example, LAST_FLASH_MODE becomes "LAST_FLASH_MODE_" followed
     * by the type's toString().
     */
    public static String createKeyForCameraType(String key) {
        return createKeyForCameraType(key, CameraHolder.getInstance().getCameraType());
    }

    private static String createKeyForCameraType(String key, CameraHolder.CameraType cameraType) {
        StringBuilder builder = new StringBuilder();
        builder.append(key).append('_');
        builder.append(cameraType.toString());
        return builder.toString();
    }

    /**
     * The OS check runs only on the first call in a process. If no level is stored, the current
     * one is saved without clearing anything. If the stored level is lower, the device tracking
     * keys are cleared and the new level is saved. A stored level higher than the current one is
     * left as is.
     */
    public static SharedPreferences get(Context context) {
        if (cameraPreferences == null) {
            cameraPreferences = context.getSharedPreferences("MagicCameraSettings", Context.MODE_PRIVATE);

            // Both helpers use the cached field, so they can only run after it has been assigned.
            if (!cameraPreferences.contains(OS_VERSION)) {
                saveOsVersion();
            } else if (cameraPreferences.getInt(OS_VERSION, Build.VERSION.SDK_INT) < Build.VERSION.SDK_INT) {
                onOsUpgrade();
                saveOsVersion();
            }
        }

        return cameraPreferences;
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return get(context).getBoolean(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return get(context).getString(key, defaultValue);
    }

    public static Set<String> getStringSet(Context context, String key, Set<String> defaultValue) {
        return get(context).getStringSet(key, defaultValue);
    }

    /**
     * Clears the user's choices but keeps the per-device tracking keys. Image cleanup runs on a
     * new thread so the caller does not wait for it.
     */
    public static void onLogout(Context context) {
        get(context).edit()
                .remove(FLE_MAGIC_MODE_SHOWN)
                .remove(WAS_MAGIC_MODE)
                .remove(LAST_CAMERA_TYPE)
                .remove(createKeyForCameraType(LAST_FLASH_MODE, CameraHolder.CameraType.BACK))
                .remove(createKeyForCameraType(LAST_FLASH_MODE, CameraHolder.CameraType.FRONT))
                .apply();

        new Thread() {
            @Override
            public void run() {
                CleanupService.clean(MagicImageContainer.create(context), false, false);
            }
        }.start();
    }

    /**
     * Drops values measured under the previous OS level. The deprecated BLACK_IMAGE_ISSUE_TRACKED
     * key is not part of this list.
     */
    private static void onOsUpgrade() {
        cameraPreferences.edit()
                .remove(CAMERA_PARAMETERS_TRACKED)
                .remove(AUTO_CAPTURE_CAPABLE_TRACKED)
                .remove(BLACK_IMAGE_ISSUE_TRACKED_2)
                .remove(PROCESSING_DURATION)
                .remove(SLOW_JPEG_SIZES)
                .apply();
    }

    /**
     * Every writer here uses apply(). The in-memory value changes at once, and the disk write
     * happens in the background.
     */
    public static void remove(Context context, String key) {
        get(context).edit().remove(key).apply();
    }

    private static void saveOsVersion() {
        cameraPreferences.edit().putInt(OS_VERSION, Build.VERSION.SDK_INT).apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static void setString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void setStringSet(Context context, String key, Set<String> value) {
        get(context).edit().putStringSet(key, value).apply();
    }
}
