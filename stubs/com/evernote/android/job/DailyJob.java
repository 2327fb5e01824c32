// Stand-in for android-job's DailyJob (com.evernote.android.job): a job that runs once a day within a
// window of the time of day, until a run answers CANCEL.
package com.evernote.android.job;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public abstract class DailyJob extends Job {

    private static final long DAY_MS = TimeUnit.DAYS.toMillis(1);

    public enum DailyJobResult {
        /** Run again tomorrow. */
        SUCCESS,
        /** Stop: the daily request is cancelled. */
        CANCEL
    }

    @NonNull
    protected abstract DailyJobResult onRunDailyJob(@NonNull Params params);

    @NonNull
    @Override
    protected final Result onRunJob(@NonNull Params params) {
        if (onRunDailyJob(params) == DailyJobResult.CANCEL) {
            JobManager.instance().cancel(params.getId());
        }
        return Result.SUCCESS;
    }

    /**
     * Schedules the builder's job every day between startMs and endMs after midnight (local time),
     * first on the next such window; returns the job id.
     */
    public static int schedule(@NonNull JobRequest.Builder builder, long startMs, long endMs) {
        if (startMs < 0 || startMs >= DAY_MS || endMs < startMs || endMs >= DAY_MS) {
            throw new IllegalArgumentException("bad daily window " + startMs + ".." + endMs);
        }
        Calendar now = Calendar.getInstance();
        long msOfDay = TimeUnit.HOURS.toMillis(now.get(Calendar.HOUR_OF_DAY))
                + TimeUnit.MINUTES.toMillis(now.get(Calendar.MINUTE))
                + TimeUnit.SECONDS.toMillis(now.get(Calendar.SECOND))
                + now.get(Calendar.MILLISECOND);
        long delay = startMs - msOfDay;
        if (delay < 0) {
            delay += DAY_MS;
        }
        builder.setExecutionWindow(delay, delay + (endMs - startMs));
        builder.setPeriodic(DAY_MS);
        return builder.build().schedule();
    }
}
