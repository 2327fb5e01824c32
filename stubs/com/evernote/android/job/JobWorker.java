// Part of the stand-in for android-job (com.evernote.android.job): the WorkManager worker that runs a
// due JobRequest through the JobManager.
package com.evernote.android.job;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public final class JobWorker extends Worker {

    static final String KEY_JOB_ID = "android_job_id";

    public JobWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        return JobManager.create(getApplicationContext()).run(getInputData().getInt(KEY_JOB_ID, -1));
    }
}
