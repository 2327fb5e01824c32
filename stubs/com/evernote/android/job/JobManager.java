// Stand-in for android-job's JobManager (com.evernote.android.job): keeps the scheduled JobRequests
// (in SharedPreferences, so they outlive the process), hands each to WorkManager with its window,
// period and constraints, and when one is due runs the Job that the added JobCreators make for its tag.
package com.evernote.android.job;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public final class JobManager {

    private static final String PREFS = "android_job_requests";
    private static final String KEY_NEXT_ID = "next_id";
    private static final String KEY_REQUEST = "request_";

    private static volatile JobManager sInstance;

    private final Context mContext;
    private final SharedPreferences mStore;
    private final List<JobCreator> mCreators = new CopyOnWriteArrayList<>();
    private final Map<Integer, Bundle> mTransientExtras = new ConcurrentHashMap<>();

    private JobManager(Context context) {
        mContext = context;
        mStore = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Creates the manager on first call (the application's onCreate), and returns it. */
    @NonNull
    public static JobManager create(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (JobManager.class) {
                if (sInstance == null) {
                    Context app = context.getApplicationContext();
                    sInstance = new JobManager(app != null ? app : context);
                }
            }
        }
        return sInstance;
    }

    /** The manager made by {@link #create}. */
    @NonNull
    public static JobManager instance() {
        JobManager manager = sInstance;
        if (manager == null) {
            throw new IllegalStateException("JobManager.create() was not called");
        }
        return manager;
    }

    public void addJobCreator(@NonNull JobCreator creator) {
        mCreators.add(creator);
    }

    /** Every request that is scheduled and not yet finished or cancelled. */
    @NonNull
    public synchronized Set<JobRequest> getAllJobRequests() {
        HashSet<JobRequest> requests = new HashSet<>();
        for (Map.Entry<String, ?> entry : mStore.getAll().entrySet()) {
            if (entry.getKey().startsWith(KEY_REQUEST)) {
                JobRequest request = read((String) entry.getValue());
                if (request != null) {
                    requests.add(request);
                }
            }
        }
        return requests;
    }

    @NonNull
    public synchronized Set<JobRequest> getAllJobRequestsForTag(@NonNull String tag) {
        HashSet<JobRequest> requests = new HashSet<>();
        for (JobRequest request : getAllJobRequests()) {
            if (tag.equals(request.getTag())) {
                requests.add(request);
            }
        }
        return requests;
    }

    /** Cancels the request with the id; false when there was none. */
    public synchronized boolean cancel(int jobId) {
        boolean known = mStore.contains(KEY_REQUEST + jobId);
        mStore.edit().remove(KEY_REQUEST + jobId).apply();
        mTransientExtras.remove(jobId);
        WorkManager.getInstance(mContext).cancelUniqueWork(workName(jobId));
        return known;
    }

    synchronized int schedule(@NonNull JobRequest request) {
        if (!JobConfig.isApiEnabled(JobApi.WORK_MANAGER)) {
            throw new IllegalStateException("no job API is enabled");
        }
        if (request.isUpdateCurrent()) {
            for (JobRequest other : getAllJobRequestsForTag(request.getTag())) {
                cancel(other.getJobId());
            }
        }
        int jobId = mStore.getInt(KEY_NEXT_ID, 1);
        mStore.edit().putInt(KEY_NEXT_ID, jobId == Integer.MAX_VALUE ? 1 : jobId + 1).apply();
        request.onScheduled(jobId, System.currentTimeMillis());
        if (JobConfig.isLogcatEnabled()) {
            Log.d("JobManager", "scheduled job " + jobId + " " + request.getTag());
        }
        store(request);
        if (!request.getTransientExtras().isEmpty()) {
            mTransientExtras.put(jobId, request.getTransientExtras());
        }

        Constraints.Builder constraints = new Constraints.Builder()
                .setRequiredNetworkType(networkType(request.requiredNetworkType()))
                .setRequiresCharging(request.requiresCharging());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            constraints.setRequiresDeviceIdle(request.requiresDeviceIdle());
        }
        Data input = new Data.Builder().putInt(JobWorker.KEY_JOB_ID, jobId).build();
        WorkManager workManager = WorkManager.getInstance(mContext);
        if (request.isPeriodic()) {
            PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(JobWorker.class,
                    request.getIntervalMs(), TimeUnit.MILLISECONDS)
                    .setInitialDelay(request.getStartMs(), TimeUnit.MILLISECONDS)
                    .setConstraints(constraints.build())
                    .setInputData(input)
                    .addTag(request.getTag())
                    .build();
            workManager.enqueueUniquePeriodicWork(workName(jobId), ExistingPeriodicWorkPolicy.REPLACE, work);
        } else {
            OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(JobWorker.class)
                    .setInitialDelay(request.getStartMs(), TimeUnit.MILLISECONDS)
                    .setConstraints(constraints.build())
                    .setInputData(input)
                    .addTag(request.getTag())
                    .build();
            workManager.enqueueUniqueWork(workName(jobId), ExistingWorkPolicy.REPLACE, work);
        }
        return jobId;
    }

    @Nullable
    synchronized JobRequest getJobRequest(int jobId) {
        return read(mStore.getString(KEY_REQUEST + jobId, null));
    }

    @Nullable
    Job createJob(@NonNull String tag) {
        for (JobCreator creator : mCreators) {
            Job job = creator.create(tag);
            if (job != null) {
                return job;
            }
        }
        return null;
    }

    /** Runs the due request's job and says what WorkManager does next. */
    ListenableWorker.Result run(int jobId) {
        JobRequest request = getJobRequest(jobId);
        if (request == null) {
            return ListenableWorker.Result.success();
        }
        Job job = createJob(request.getTag());
        if (JobConfig.isLogcatEnabled()) {
            Log.d("JobManager", "running job " + jobId + " " + request.getTag() + (job == null ? ": no creator" : ""));
        }
        if (job == null) {
            cancel(jobId);
            return ListenableWorker.Result.failure();
        }
        Job.Result result;
        try {
            result = job.runJob(mContext, new Job.Params(request));
        } catch (RuntimeException e) {
            result = Job.Result.FAILURE;
        }
        synchronized (this) {
            boolean stillScheduled = mStore.contains(KEY_REQUEST + jobId);
            if (result == Job.Result.RESCHEDULE) {
                if (!stillScheduled) {
                    return ListenableWorker.Result.success();
                }
                request.incFailureCount();
                store(request);
                return ListenableWorker.Result.retry();
            }
            if (request.isPeriodic()) {
                return ListenableWorker.Result.success();
            }
            mStore.edit().remove(KEY_REQUEST + jobId).apply();
            mTransientExtras.remove(jobId);
            return result == Job.Result.SUCCESS ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
        }
    }

    private void store(JobRequest request) {
        try {
            mStore.edit().putString(KEY_REQUEST + request.getJobId(), request.toJson().toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Nullable
    private JobRequest read(@Nullable String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            return JobRequest.fromJson(object, mTransientExtras.get(object.getInt("id")));
        } catch (JSONException e) {
            return null;
        }
    }

    private static String workName(int jobId) {
        return "android-job-" + jobId;
    }

    private static NetworkType networkType(JobRequest.NetworkType type) {
        switch (type) {
            case CONNECTED:
                return NetworkType.CONNECTED;
            case UNMETERED:
                return NetworkType.UNMETERED;
            case NOT_ROAMING:
                return NetworkType.NOT_ROAMING;
            case ANY:
            default:
                return NetworkType.NOT_REQUIRED;
        }
    }
}
