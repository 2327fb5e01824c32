// Stand-in for the maker's native crash handler (com.evernote.android.crash, a JNI library,
// BuildConfig.JNI_LIB_NAME, that no registry serves): only the test hook of the debug screen. The
// native part is not in this build, so the test crash is raised as an unchecked exception on the
// calling thread; uncaught, it ends the process as the native crash would.
package com.evernote.android.crash;

public final class CrashHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    private CrashHandler() {
    }

    public static CrashHandler instance() {
        return INSTANCE;
    }

    /** Crashes the app on purpose (a test of crash reporting). */
    public void testNativeCrash() {
        throw new IllegalStateException("Test crash of " + BuildConfig.JNI_LIB_NAME + " (native handler not in this build)");
    }
}
