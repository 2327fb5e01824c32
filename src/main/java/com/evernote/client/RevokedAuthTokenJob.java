/*
 * Runs a daily periodic job for an account whose auth token is not usable and shows an auth
 * notification on each run. The account travels in the job extras, which cancelForAccount and
 * onRunJob both read back. scheduleForAccount cancels the job found for the account before
 * deciding whether to schedule a new one. A run that finds the account usable or missing cancels
 * its own job.
 */
package com.evernote.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.util.AccountUtils;
import com.evernote.util.NotificationUtil;
import com.evernote.util.TimeUtils;

import logging2.Logger2;

import java.util.HashSet;

public class RevokedAuthTokenJob extends Job {

    protected static final Logger2 LOGGER = Logger2.forTag(RevokedAuthTokenJob.class.getSimpleName());

    private static final long JOB_INTERVAL_MS = TimeUtils.daysToMillis(1);

    public static void cancelForAccount(@NonNull Account2 account) {

        HashSet<JobRequest> jobList = (HashSet<JobRequest>) (HashSet) JobManager.instance().getAllJobRequestsForTag("RevokedAuthTokenJob");

        for (JobRequest jobrequest : jobList) {
            Account2 job_account = AccountUtils.accountManager().getAccountFromExtras(jobrequest.getExtras());
            if (account.equals(job_account)) {
                JobManager.instance().cancel(jobrequest.getJobId());
                LOGGER.info("RevokedAuthTokenService:cancelJob", null);
                // Stops after the first matching request, so at most one job is cancelled per
                // call.
                return;
            }
        }
    }

    public static void scheduleForAccount(@NonNull Account2 account) {

        cancelForAccount(account);

        if (account.isUsable()) {
            // if the account has a valid auth token, do not schedule the job.
            return;
        }

        JobRequest.Builder builder = new JobRequest.Builder("RevokedAuthTokenJob");
        builder.setPeriodic(JOB_INTERVAL_MS);

        builder.setExtras(AccountUtils.accountManager().putAccountExtra(new com.evernote.android.job.util.support.PersistableBundleCompat(), account));
        builder.build().schedule();

        LOGGER.debug("Init RevokedAuthTokenService: " + JOB_INTERVAL_MS + "ms", null);
    }

    @NonNull
    @Override
    protected Result onRunJob(Params params) {
        Account2 account = AccountUtils.accountManager().getAccountFromExtras(params.getExtras());
        // The job removes itself once there is nothing to report and returns FAILURE.
        if (account == null || account.isUsable()) {
            LOGGER.debug("RevokedAuthTokenService: user is logged in", null);
            JobManager.instance().cancel(params.getId());
            return Result.FAILURE;
        }

        LOGGER.debug("RevokedAuthTokenService: showing notification", null);

        // An empty failure message shows the generic auth error. "clientOutdated", in any letter
        // case, shows nothing. Any other message shows the revoked notification. All three paths
        // return SUCCESS, so the periodic job keeps running.
        String error = account.getAccountInfo().getAuthFailureMsg();
        if (TextUtils.isEmpty(error)) {
            NotificationUtil.notifyAuthError(getContext(), account);
        } else if (!error.equalsIgnoreCase("clientOutdated")) {
            LOGGER.info("RevokedAuthTokenService: showing notification with Error: " + error, null);
            NotificationUtil.notifyAuthRevoked(getContext(), account);
        }

        return Result.SUCCESS;
    }
}
