// Stand-in for android-job's Job (com.evernote.android.job): the work of one job tag. The JobManager
// creates it through its JobCreators when a scheduled JobRequest is due and calls onRunJob on a
// background thread.
package com.evernote.android.job;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;

public abstract class Job {

    public enum Result {
        /** The job is done; a one-time request is removed. */
        SUCCESS,
        /** The job failed and is not retried; a one-time request is removed. */
        FAILURE,
        /** The job failed and runs again later, with its failure count raised. */
        RESCHEDULE
    }

    private Context mContext;
    private Params mParams;

    @NonNull
    protected abstract Result onRunJob(@NonNull Params params);

    final Result runJob(@NonNull Context context, @NonNull Params params) {
        mContext = context;
        mParams = params;
        return onRunJob(params);
    }

    @NonNull
    protected final Context getContext() {
        return mContext;
    }

    protected final Params getParams() {
        return mParams;
    }

    /** What a running job knows of its request. */
    public static final class Params {
        private final JobRequest mRequest;

        Params(@NonNull JobRequest request) {
            mRequest = request;
        }

        public int getId() {
            return mRequest.getJobId();
        }

        public String getTag() {
            return mRequest.getTag();
        }

        @NonNull
        public PersistableBundleCompat getExtras() {
            return mRequest.getExtras();
        }

        @NonNull
        public Bundle getTransientExtras() {
            return mRequest.getTransientExtras();
        }

        /** How often this request ended with RESCHEDULE before. */
        public int getFailureCount() {
            return mRequest.getFailureCount();
        }

        public boolean isPeriodic() {
            return mRequest.isPeriodic();
        }

        JobRequest getRequest() {
            return mRequest;
        }
    }
}
