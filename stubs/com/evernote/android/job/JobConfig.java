// Stand-in for android-job's JobConfig (com.evernote.android.job): global settings of the job manager.
package com.evernote.android.job;

import java.util.EnumMap;

public final class JobConfig {

    private static final EnumMap<JobApi, Boolean> ENABLED = new EnumMap<>(JobApi.class);

    private static volatile boolean sLogcatEnabled;

    private JobConfig() {
    }

    /** Switches a job API on or off; the JobManager schedules only through enabled ones. */
    public static synchronized void setApiEnabled(JobApi api, boolean enabled) {
        ENABLED.put(api, enabled);
    }

    public static synchronized boolean isApiEnabled(JobApi api) {
        Boolean enabled = ENABLED.get(api);
        return enabled == null || enabled;
    }

    /** Name as the app calls it: switches the manager's own messages to logcat on or off. */
    public static void g(boolean enabled) {
        sLogcatEnabled = enabled;
    }

    static boolean isLogcatEnabled() {
        return sLogcatEnabled;
    }
}
