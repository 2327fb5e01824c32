package com.evernote.android.crash;

public final class BuildConfig {

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    public static final String LIBRARY_PACKAGE_NAME = "com.evernote.android.crash";

    public static final int JENKINS_BUILD_NUMBER = 0;

    public static final String REVISION = "2e8f417";

    public static final String JNI_LIB_NAME = "NativeCrashHandler";
}
