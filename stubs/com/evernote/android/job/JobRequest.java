// Stand-in for android-job's JobRequest (com.evernote.android.job): a job to run by tag, once within a
// window of time from now or periodically, with its extras and the constraints it waits for.
// Requests are built with JobRequest.Builder and handed to the JobManager with schedule().
package com.evernote.android.job;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import org.json.JSONException;
import org.json.JSONObject;

public final class JobRequest {

    /** The network a job waits for. */
    public enum NetworkType {
        ANY,
        CONNECTED,
        UNMETERED,
        NOT_ROAMING
    }

    private int mJobId;
    private final String mTag;
    private final long mStartMs;
    private final long mEndMs;
    private final long mIntervalMs;
    private final PersistableBundleCompat mExtras;
    private final Bundle mTransientExtras;
    private final NetworkType mNetworkType;
    private final boolean mRequiresCharging;
    private final boolean mRequiresDeviceIdle;
    private final boolean mUpdateCurrent;
    private long mScheduledAt;
    private int mFailureCount;

    private JobRequest(Builder builder) {
        mJobId = builder.mJobId;
        mTag = builder.mTag;
        mStartMs = builder.mStartMs;
        mEndMs = builder.mEndMs;
        mIntervalMs = builder.mIntervalMs;
        mExtras = builder.mExtras;
        mTransientExtras = builder.mTransientExtras;
        mNetworkType = builder.mNetworkType;
        mRequiresCharging = builder.mRequiresCharging;
        mRequiresDeviceIdle = builder.mRequiresDeviceIdle;
        mUpdateCurrent = builder.mUpdateCurrent;
        mScheduledAt = builder.mScheduledAt;
        mFailureCount = builder.mFailureCount;
    }

    public int getJobId() {
        return mJobId;
    }

    public String getTag() {
        return mTag;
    }

    /** Earliest run, in ms after scheduling. */
    public long getStartMs() {
        return mStartMs;
    }

    /** Latest run, in ms after scheduling. */
    public long getEndMs() {
        return mEndMs;
    }

    public long getIntervalMs() {
        return mIntervalMs;
    }

    public boolean isPeriodic() {
        return mIntervalMs > 0;
    }

    /** The extras; an empty bundle when none were set. */
    @NonNull
    public PersistableBundleCompat getExtras() {
        return mExtras == null ? new PersistableBundleCompat() : mExtras;
    }

    /** Extras kept in memory only: lost when the process ends before the job runs. */
    @NonNull
    public Bundle getTransientExtras() {
        return mTransientExtras == null ? Bundle.EMPTY : mTransientExtras;
    }

    public NetworkType requiredNetworkType() {
        return mNetworkType;
    }

    public boolean requiresCharging() {
        return mRequiresCharging;
    }

    public boolean requiresDeviceIdle() {
        return mRequiresDeviceIdle;
    }

    boolean isUpdateCurrent() {
        return mUpdateCurrent;
    }

    long getScheduledAt() {
        return mScheduledAt;
    }

    int getFailureCount() {
        return mFailureCount;
    }

    void onScheduled(int jobId, long scheduledAt) {
        mJobId = jobId;
        mScheduledAt = scheduledAt;
    }

    void incFailureCount() {
        mFailureCount++;
    }

    /** Hands the request to the JobManager, which runs it; returns the job id. */
    public int schedule() {
        return JobManager.instance().schedule(this);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", mJobId);
        json.put("tag", mTag);
        json.put("start", mStartMs);
        json.put("end", mEndMs);
        json.put("interval", mIntervalMs);
        json.put("extras", getExtras().toJson());
        json.put("network", mNetworkType.name());
        json.put("charging", mRequiresCharging);
        json.put("idle", mRequiresDeviceIdle);
        json.put("scheduledAt", mScheduledAt);
        json.put("failures", mFailureCount);
        return json;
    }

    static JobRequest fromJson(JSONObject json, Bundle transientExtras) throws JSONException {
        Builder builder = new Builder(json.getString("tag"));
        builder.mJobId = json.getInt("id");
        builder.mStartMs = json.getLong("start");
        builder.mEndMs = json.getLong("end");
        builder.mIntervalMs = json.getLong("interval");
        builder.mExtras = PersistableBundleCompat.fromJson(json.getString("extras"));
        builder.mTransientExtras = transientExtras;
        builder.mNetworkType = NetworkType.valueOf(json.getString("network"));
        builder.mRequiresCharging = json.getBoolean("charging");
        builder.mRequiresDeviceIdle = json.getBoolean("idle");
        builder.mScheduledAt = json.getLong("scheduledAt");
        builder.mFailureCount = json.getInt("failures");
        return new JobRequest(builder);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JobRequest && ((JobRequest) o).mJobId == mJobId;
    }

    @Override
    public int hashCode() {
        return mJobId;
    }

    @NonNull
    @Override
    public String toString() {
        return "request{id=" + mJobId + ", tag=" + mTag + "}";
    }

    public static final class Builder {
        private int mJobId;
        private final String mTag;
        private long mStartMs;
        private long mEndMs;
        private long mIntervalMs;
        private PersistableBundleCompat mExtras;
        private Bundle mTransientExtras;
        private NetworkType mNetworkType = NetworkType.ANY;
        private boolean mRequiresCharging;
        private boolean mRequiresDeviceIdle;
        private boolean mUpdateCurrent;
        private long mScheduledAt;
        private int mFailureCount;

        public Builder(@NonNull String tag) {
            mTag = tag;
        }

        /** The job runs between startMs and endMs from the time it is scheduled. */
        public Builder setExecutionWindow(long startMs, long endMs) {
            if (startMs < 0 || endMs < startMs) {
                throw new IllegalArgumentException("bad execution window " + startMs + ".." + endMs);
            }
            mStartMs = startMs;
            mEndMs = endMs;
            return this;
        }

        /** The job runs right away. */
        public Builder startNow() {
            return setExecutionWindow(0, 0);
        }

        /** The job runs once in every interval until it is cancelled. */
        public Builder setPeriodic(long intervalMs) {
            if (intervalMs <= 0) {
                throw new IllegalArgumentException("bad interval " + intervalMs);
            }
            mIntervalMs = intervalMs;
            return this;
        }

        public Builder setExtras(PersistableBundleCompat extras) {
            mExtras = extras == null ? null : new PersistableBundleCompat(extras);
            return this;
        }

        public Builder setTransientExtras(Bundle extras) {
            mTransientExtras = extras == null ? null : new Bundle(extras);
            return this;
        }

        public Builder setRequiredNetworkType(NetworkType networkType) {
            mNetworkType = networkType == null ? NetworkType.ANY : networkType;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            mRequiresCharging = requiresCharging;
            return this;
        }

        public Builder setRequiresDeviceIdle(boolean requiresDeviceIdle) {
            mRequiresDeviceIdle = requiresDeviceIdle;
            return this;
        }

        /** With true, scheduling cancels the other requests of the same tag first. */
        public Builder setUpdateCurrent(boolean updateCurrent) {
            mUpdateCurrent = updateCurrent;
            return this;
        }

        public JobRequest build() {
            return new JobRequest(this);
        }
    }
}
