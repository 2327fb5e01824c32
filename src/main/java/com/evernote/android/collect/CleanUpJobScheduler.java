/*
 * Singleton RxJava Action that schedules the daily "CollectCleanUpJob" through the job library. It
 * schedules only when no request with that tag exists yet, so running it repeatedly does not stack
 * duplicate schedules.
 */
package com.evernote.android.collect;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import logging3.Timber;

public final class CleanUpJobScheduler implements io.reactivex.functions.Action {
    public static final CleanUpJobScheduler INSTANCE = new CleanUpJobScheduler();

    private CleanUpJobScheduler() {
    }

    @Override
    public final void run() {
        if (((HashSet) com.evernote.android.job.JobManager.instance().getAllJobRequestsForTag("CollectCleanUpJob")).isEmpty()) {
            com.evernote.android.job.JobRequest.Builder builder = new com.evernote.android.job.JobRequest.Builder("CollectCleanUpJob");
            builder.setRequiresCharging(true);
            builder.setRequiresDeviceIdle(true);
            // The builder allows a run only while the device is charging and idle. The daily
            // window starts 1 hour and ends 7 hours after midnight, which is 1:00 to 7:00.
            com.evernote.android.job.DailyJob.schedule(builder, TimeUnit.HOURS.toMillis(1), TimeUnit.HOURS.toMillis(7));
            Timber logger = Timber.INSTANCE;
            if (Timber.isLoggable(3, null)) {
                Timber.log(3, null, null, "scheduled daily clean up job");
            }
        }
    }
}
