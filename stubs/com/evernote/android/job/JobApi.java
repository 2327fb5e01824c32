// Stand-in for android-job's JobApi (com.evernote.android.job): the system services that can run
// jobs. This stand-in runs every job through WorkManager.
package com.evernote.android.job;

public enum JobApi {
    WORK_MANAGER,
    GCM
}
