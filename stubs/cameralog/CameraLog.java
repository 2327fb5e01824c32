// Stand-in for the camera library's log (cameralog.CameraLog, the maker's camera library): writes the
// camera classes' messages and failures to android.util.Log under the tag "CameraLog".
package cameralog;

import android.util.Log;

import java.util.Locale;

public final class CameraLog {

    private static final String TAG = "CameraLog";

    private CameraLog() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /** The message is formatted from format and args (String.format, US locale). */
    public static void logThrowable(Throwable throwable, String format, Object... args) {
        Log.e(TAG, String.format(Locale.US, format, args), throwable);
    }
}
