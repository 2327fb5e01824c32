/*
 * Runs the inherited JobScheduler proxy on API 24 and up, adding pending-job lookup through
 * getPendingJob, the not-roaming network constraint and periodic jobs with a flex window.
 */
package talvetix;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.v21.JobProxy21;

@TargetApi(Build.VERSION_CODES.N)
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TalveTix24 extends JobProxy21 {

    public TalveTix24(Context context) {
        super(context, "TalveTix24");
    }

    public TalveTix24(Context context, String tag) {
        super(context, tag);
    }

    @Override
    public boolean a(JobRequest request) {
        try {
            JobScheduler jobScheduler = j();
            // getPendingJob returns null when nothing with that id is pending; the result goes to
            // k with the request, and any exception is passed to b.g and reported as false.
            JobInfo pendingJob = jobScheduler.getPendingJob(request.l());
            return k(pendingJob, request);

        } catch (Exception e) {
            b.g(e);
            return false;
        }
    }

    @Override
    public void d(JobRequest request) {
        // not expected to be called, flex is supported through setPeriodic
        b.k("plantPeriodicFlexSupport called although flex is supported");
        super.d(request);
    }

    @Override
    protected int f(@NonNull JobRequest.NetworkType networkType) {
        // Only NOT_ROAMING gets JobInfo's API 24 constant; every other type keeps the inherited
        // mapping.
        switch (networkType) {
            case NOT_ROAMING:
                return JobInfo.NETWORK_TYPE_NOT_ROAMING;

            default:
                return super.f(networkType);
        }
    }

    @Override
    protected JobInfo.Builder i(JobInfo.Builder builder, long startMs, long endMs) {
        // startMs is passed as the repeat interval and endMs as the flex window, following the
        // two-argument setPeriodic signature.
        return builder.setPeriodic(startMs, endMs);
    }
}
