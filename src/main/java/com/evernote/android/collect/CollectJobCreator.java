/*
 * Maps job-library tags to new job instances. Each of the four known tags yields a fresh job, and
 * any other tag yields null, meaning this creator does not handle it.
 */
package com.evernote.android.collect;

import androidx.annotation.NonNull;

import com.evernote.android.job.JobCreator;

import app.collect.notification.SaveAllJob;

class CollectJobCreator implements JobCreator {
    CollectJobCreator() {
    }

    @Override
    public com.evernote.android.job.Job create(@NonNull String str) {
        switch (str) {
            case "CollectNotificationActionJob":
                return new SaveAllJob();
            case "CollectCleanUpJob":
                // This is the same tag that CleanUpJobScheduler schedules daily.
                return new DailyOrphanCleanupJob();
            case "UnblockCollectJob":
                return new UnblockCollectJob();
            case "CollectImagesJob":
                return new CollectImagesJob();
            default:
                return null;
        }
    }
}
