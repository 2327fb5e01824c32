// Stand-in for the maker's native extension of the document-camera engine (com.evernote.BCTransformExtension,
// part of the pagecam native library that no registry serves). The engine reads the device's motion
// sensors while the camera looks for a page (to tell a steady camera), and "quiet access" keeps it from
// logging each frame it is handed. The stand-in carries no native engine: it keeps both settings, so
// that callers and tests can read back what the camera asked for.
package com.evernote;

import android.content.Context;

public final class BCTransformExtension {

    private static volatile boolean sensorsEnabled;
    private static volatile boolean quietAccess = true;

    private BCTransformExtension() {
    }

    /** Turns the engine's use of the motion sensors on (the camera is looking for pages) or off. */
    public static void setSensorsEnabled(Context context, boolean enabled) {
        sensorsEnabled = enabled;
    }

    public static boolean isSensorsEnabled() {
        return sensorsEnabled;
    }

    /** Quiet access: the engine does not log the frames it is handed. */
    public static void setQuietAccess(boolean quiet) {
        quietAccess = quiet;
    }

    public static boolean isQuietAccess() {
        return quietAccess;
    }
}
