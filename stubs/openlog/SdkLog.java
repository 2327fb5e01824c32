// Stand-in for the QQ open SDK's log (SLog): the SDK's lines go to the Android log under the tag given.
package openlog;

import android.util.Log;

public final class SdkLog {

    private SdkLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
