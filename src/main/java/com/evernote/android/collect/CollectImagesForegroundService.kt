/*
 * Runs one collect-images job inside a foreground IntentService. schedule packs the job id, type,
 * URIs, document limit and recent-scan flag into an Intent and starts the service, and
 * onHandleIntent reads them back, posts a foreground progress notification and feeds the URIs to
 * the media processor. Each progress update whose items changed becomes a collected image, up to
 * the document limit, and the size of the resulting list picks the summary notification. Storage's
 * lastAttemptedJobId is set before processing and reset to -1 by clearRunningJob in the finally
 * block. A value other than -1 at start means an earlier run never reached that block, so the job
 * clears the processor and stops.
 */
package com.evernote.android.collect

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.evernote.android.media.processor.MediaProcessor
import logging3.Timber as Logger
import app.collect.notification.CollectNotifier as CollectNotificationHelper
import com.evernote.android.collect.CollectType as CollectImagesJobType

/**
 * Collect images service, foreground. Will either run the full pipeline or just process the passed in URIs.
 */
class CollectImagesForegroundService : IntentService("CollectImagesForegroundService") {

    companion object {
        const val NO_JOB_ID = 0

        /**
         * Progress arrives as a float from 0 to 1 and is scaled by PROGRESS_MAX_MULTIPLIER against
         * this maximum, so 0.25 becomes 250 out of 1000.
         */
        const val PROGRESS_INDETERMINATE_MAX = 1000
        const val PROGRESS_MAX_MULTIPLIER = 1000

        /**
         * Schedule the collect images service to run in the foreground
         */
        @JvmStatic
        internal fun schedule(context: Context, id: Int, type: CollectImagesJobType, uris: List<Uri>,
                     maxDocs: Int, recentScan: Boolean) {

            // on Android 12 and higher the service is only started while the app is in the foreground
            if (Build.VERSION.SDK_INT >= 31) {
                // When the process lifecycle is below STARTED the call returns silently, and the
                // caller gets no sign that nothing was started.
                if (!ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    return
                }
            }

            // putParcelableArrayListExtra accepts only an ArrayList, so the incoming List is
            // copied into one.
            val arrayListOfUris = ArrayList(uris)
            val intent = Intent(context, CollectImagesForegroundService::class.java)
                .apply {
                    putExtra("EXTRA_ID", id)
                    putExtra("EXTRA_TYPE", type)
                    putExtra("EXTRA_MAX_DOCS", maxDocs)
                    putParcelableArrayListExtra("EXTRA_URIS", arrayListOfUris)
                    putExtra("EXTRA_RECENT_SCAN", recentScan)
                }
            // A service started this way must call startForeground soon after, which
            // onHandleIntent does before any other work.
            ContextCompat.startForegroundService(context, intent)
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null,
                    "Scheduled CollectImagesService, id $id type $type uris ${arrayListOfUris.size} ${arrayListOfUris.joinToString()}")
            }
        }

        /**
         * Update (or post first) notification with details about the job progress
         */
        @JvmStatic
        fun updateNotification(service: CollectImagesForegroundService, notificationHelper: CollectNotificationHelper, id: Int, progress: Float,
                               hideProgressBar: Boolean) {
            val notificationManager = NotificationManagerCompat.from(service)
            // For example, progress 0.4 times 1000 gives 400, shown against
            // PROGRESS_INDETERMINATE_MAX of 1000.
            val progressInt = (progress * CollectImagesForegroundService.PROGRESS_MAX_MULTIPLIER).toInt()
            val notification = notificationHelper.buildProgressNotification(progressInt, CollectImagesForegroundService.PROGRESS_INDETERMINATE_MAX, hideProgressBar)
            notificationManager.notify(id, notification)
        }
    }

    /**
     * Main work builder and executor method. Schedules and executes all work that the job is supposed to do
     */
    override fun onHandleIntent(intent: Intent?) {
        val collectManager = CollectManager.create(this)
        // Each extra falls back to a default when the intent or the extra is missing: id 1,
        // ONLY_PASSED_URIS, an empty URI list, no document limit and no recent scan.
        val id = intent?.getIntExtra("EXTRA_ID", 1) ?: 1
        val type = (intent?.getSerializableExtra("EXTRA_TYPE")
            ?: CollectImagesJobType.ONLY_PASSED_URIS) as CollectImagesJobType
        val uris = intent?.getParcelableArrayListExtra<Uri>("EXTRA_URIS") ?: arrayListOf()
        val maxDocumentsToCollect = intent?.getIntExtra("EXTRA_MAX_DOCS", Int.MAX_VALUE) ?: Int.MAX_VALUE
        // With a limit of 0 or 1 there is no useful fraction to show, so the progress bar is
        // hidden.
        val hideProgressBar = maxDocumentsToCollect <= 1
        val isRecentScan = intent?.getBooleanExtra("EXTRA_RECENT_SCAN", false)
                ?: false
        try {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "Start CollectImagesService ID: $id")
            }

            val notification = collectManager.uploader.buildProgressNotification(
                (PROGRESS_MAX_MULTIPLIER * 0f).toInt(), PROGRESS_INDETERMINATE_MAX, hideProgressBar)
            // This is posted before the null-intent check, so the foreground requirement is met
            // even when there is no work.
            startForeground(id, notification)

            // Returning here still runs the finally block, so the run count goes up and the
            // notification is removed.
            if (intent == null) {
                return
            }

            // a job id still stored means the previous run never finished
            if (collectManager.storage.lastAttemptedJobId != -1) {
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null,
                        "Just fail the job $id, we most likely failed the last time due to a native level crash")
                }
                collectManager.mediaProcessor.clearAsync().blockingAwait()
                return
            }

            // start tracking the current task in storage
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "Set currently running job to $id")
            }
            // This is written before any processing, so a crash that skips the finally block
            // leaves the id stored for the next run to detect.
            collectManager.storage.lastAttemptedJobId = id

            // In recent-scan mode, notification progress comes from the document count further
            // down instead of the processor's own progress value.
            val progressUpdateListener = { progressUpdate: MediaProcessor.ProgressUpdate ->
                if (!isRecentScan) {
                    updateNotification(this, collectManager.uploader, id, progressUpdate.progress, hideProgressBar)
                }
                Unit
            }

            // add the URIs to process
            val urisProcessed =
                when (type) {
                    // FULL_PIPELINE and IMMEDIATELY queue the URIs and then follow the processor's
                    // progress stream. ONLY_PASSED_URIS processes only the given URIs.
                    CollectImagesJobType.FULL_PIPELINE,
                    CollectImagesJobType.IMMEDIATELY -> collectManager.mediaProcessor
                        .addUris(uris)
                        .andThen(collectManager.mediaProcessor.observeProgress())
                    CollectImagesJobType.ONLY_PASSED_URIS -> collectManager.mediaProcessor
                        .processUris(uris)
                }

            // This counter is used only in recent-scan mode. The third changed update with a limit
            // of 10 reports 3/10 = 0.3, which is 300 of 1000.
            var docCounter = 0
            // combine track progress updates with the added downstream pipeline
            urisProcessed
                .doOnNext(progressUpdateListener)
                .filter { it.didItemsChange }
                .doOnNext {
                    if (isRecentScan) {
                        updateNotification(
                            this,
                            collectManager.uploader,
                            id,
                            (++docCounter).toFloat() / maxDocumentsToCollect,
                            hideProgressBar
                        )
                    }
                }
                .map { progressUpdate ->
                    // turn the first item of each changed update into a collected image
                    collectManager.storage.onImageCollected()
                    // Only the first item of each changed update is used. An empty item list makes
                    // first() throw, which onErrorReturnItem below turns into an empty result.
                    collectManager.imageCollection.createImage(progressUpdate.items.first())
                }
                .take(maxDocumentsToCollect.toLong())
                .toList()
                .onErrorReturnItem(emptyList())
                .blockingGet()
                .run {
                    // Any error in the stream yields an empty list, so images collected before the
                    // error are neither counted nor notified. blockingGet is acceptable because
                    // onHandleIntent runs on a worker thread.
                    val size = this.size
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "Found $size images")
                    }

                    when {
                        // The branches are checked in order, so with no images awaiting review
                        // even a single image gets this notification rather than the single-image
                        // one.
                        size > 0 && collectManager.storage.newImagesToReviewCount == 0 -> collectManager.uploader.showFleNotification()
                        size == 1 -> collectManager.uploader.showSingleNotification(this[0])
                        size > 1 -> collectManager.uploader.showBatchNotification(this)
                    }
                }

        } catch (throwable: Throwable) {
            // Every Throwable is caught, so the job ends without rethrowing and the finally block
            // still clears it.
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, throwable, "CollectImagesService failed")
            }
        } finally {
            // clear the currently running job
            clearRunningJob(collectManager, id)
        }
    }

    /**
     * Runs on every exit from onHandleIntent: it counts the run, clears the crash marker and
     * leaves the foreground state.
     */
    private fun clearRunningJob(collectManager: CollectManager, id: Int) {
        collectManager.storage.incrementJobRunCount()
        collectManager.storage.lastAttemptedJobId = -1
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "Clear currently running job $id")
        }

        // Passing true also removes the progress notification.
        stopForeground(true)
    }
}
