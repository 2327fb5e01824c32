package com.evernote.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import com.evernote.ui.helper.DisplayUtils;
import com.obnevio.R;

import java.io.File;
import java.lang.ref.WeakReference;

import logging2.Logger2;

/**
 * The activity log: zips the device report and the log files (DiagnosticReport) off the main
 * thread, then lets the user hand the zip to a mail or share app from the screen that started
 * the task. That screen is attached again after a configuration change (attachActivity).
 * Subclasses send something else by overriding doInBackgroundInternal / afterPostExecute.
 */
public class SendLogTask extends AsyncTask<Void, Void, File> {

    public static final Logger2 LOGGER = Logger2.forClass(SendLogTask.class);

    protected final Context mContext;

    private WeakReference<Activity> activityRef;

    public SendLogTask(Activity activity) {
        mContext = activity.getApplicationContext();
        attachActivity(activity);
    }

    public void attachActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected File doInBackground(Void... params) {
        return doInBackgroundInternal();
    }

    /** The zipped report and logs, or null when nothing could be written. */
    protected File doInBackgroundInternal() {
        return DiagnosticReport.zipAllLogs(mContext, DiagnosticReport.buildReportText(mContext, false));
    }

    @Override
    protected void onPostExecute(File file) {
        afterPostExecute(file);
    }

    /** Offers the zip to the apps that can send it; nothing when the screen is gone. */
    protected void afterPostExecute(File file) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (file == null || !file.exists()) {
            LOGGER.error("afterPostExecute(): no log file to send", null);
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, DisplayUtils.FILE_PROVIDER_AUTHORITY, file);
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("application/zip")
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.activity_log))
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.activity_log)));
    }
}
