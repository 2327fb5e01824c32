/*
 * Chooses the permission set by SDK level: below Android 12 (S) it needs storage and fine
 * location, and from S on it needs storage plus BLUETOOTH_CONNECT and BLUETOOTH_SCAN. It checks
 * each permission in that set and, if any is missing, requests the whole set in one call.
 */
package app.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 蓝牙权限检查
 */

public class PermissionHelper {
    /**
     * 安卓12及以上需要的蓝牙权限
     */
    private static final String[] permissionsAndroid12 = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN
    };
    /**
     * 安卓12以下需要的权限
     */
    private static final String[] permissionsLegacy = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Returns true only when every permission in the chosen array is already granted. Otherwise it
     * starts a request with code 5 and returns false; the user's answer arrives later through the
     * activity's permission-result callback, not through this return value.
     */
    public static boolean checkAndRequestPermissions(Activity activity) {
        boolean allPermissionsGranted = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            allPermissionsGranted = true;
            // The scan stops at the first permission that is not granted.
            for (String permission : permissionsLegacy) {
                if (ContextCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        } else {
            allPermissionsGranted = true;
            for (String permission : permissionsAndroid12) {
                if (ContextCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }

        // The full array is requested, including permissions already granted, with the same branch
        // on SDK level as the check above.
        if (!allPermissionsGranted) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                ActivityCompat.requestPermissions(activity, permissionsLegacy, 5);
            } else {
                ActivityCompat.requestPermissions(activity, permissionsAndroid12, 5);
            }

            return false;
        }

        return true;
    }
}
