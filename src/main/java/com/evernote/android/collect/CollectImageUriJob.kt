package com.evernote.android.collect

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.provider.MediaStore
import androidx.annotation.RequiresApi

/**
 * From API 24: a JobScheduler job that runs when images are added to the media store and hands
 * their URIs to the collect pipeline. A content trigger fires once, so each run schedules the job
 * again. Below API 24 CollectImageUriReceiver does this work.
 */
@RequiresApi(Build.VERSION_CODES.N)
class CollectImageUriJob : JobService() {

    companion object {
        private const val JOB_ID = 1073741900

        @JvmStatic
        fun schedule(context: Context) {
            val scheduler = context.getSystemService(JobScheduler::class.java) ?: return
            val job = JobInfo.Builder(JOB_ID, ComponentName(context, CollectImageUriJob::class.java))
                .addTriggerContentUri(JobInfo.TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
                .build()
            scheduler.schedule(job)
        }
    }

    override fun onStartJob(params: JobParameters): Boolean {
        // Null when too many URIs changed at once; the full pipeline then runs on what it holds.
        val uris = params.triggeredContentUris?.toList() ?: emptyList()
        CollectManager.create(this).enqueueCollect(CollectType.FULL_PIPELINE, uris)
        schedule(this)
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean = false
}
