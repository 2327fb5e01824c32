/*
 * Runs collection of image uris as a background job. scheduleCollect merges the requested uris
 * into any pending request under the same tag and schedules a single job. onRunJob reads the uris
 * and type back from the extras and hands them to collectImages. collectImages checks storage, the
 * Collect preference, eligibility, the account's availability and the backwards-scanning
 * experiment group. It then either schedules CollectImagesForegroundService, shows a notification
 * asking for the storage permission, or records the blocked state and schedules a daily unblock
 * job. The uris travel between the two sides as one "|"-joined string under EXTRA_URIS, read back
 * with parseUriList.
 */
package com.evernote.android.collect

import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import app.collect.availability.AvailabilityResult
import app.collect.availability.ScanExperiment
import com.evernote.AppPrefs
import com.evernote.android.job.DailyJob
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.client.gtm.ExperimentKey as GtmTest
import com.evernote.client.gtm.GtmTests
import com.evernote.client.gtm.tests.CollectBackwardsScanningExperiment
import com.evernote.client.gtm.tests.CollectTest
import com.evernote.util.AccountUtils
import app.util.text.parseUriList
import logging3.Timber as Logger
import java.io.File
import java.util.concurrent.TimeUnit

internal class CollectImagesJob : Job() {
    companion object {
        /**
         * Schedules the job for the passed uris together with the uris of an already scheduled job.
         */
        @JvmStatic
        fun scheduleCollect(type: CollectType, uris: List<Uri>) {
            // get all uris scheduled so far
            val scheduledUris = JobManager.instance().getAllJobRequestsForTag("CollectImagesJob").firstOrNull()?.let {
                // Only the first request for the tag is read; a request without extras contributes
                // nothing and falls through to an empty list.
                it.extras?.let { parseUriList(it, "EXTRA_URIS") }
            }?.toMutableList() ?: mutableListOf()
            scheduledUris.addAll(uris)

            // ensure distinct uris
            val uniqueUris = scheduledUris.distinct()

            val extras = PersistableBundleCompat()
            val sb = StringBuilder()
            uniqueUris.forEach { sb.append(it).append("|") }
            // The last separator is cut off, so [a, b] becomes "a|b"; the isEmpty check avoids
            // calling substring with an end of -1 when there are no uris.
            extras.putString("EXTRA_URIS", if (sb.isEmpty()) "" else sb.substring(0, sb.length - 1))
            // The type is stored by ordinal and onRunJob indexes CollectType.values() with it, so
            // reordering the enum changes the meaning of jobs already scheduled.
            extras.putInt("EXTRA_TYPE", type.ordinal)

            val builder = JobRequest.Builder("CollectImagesJob")
            // IMMEDIATELY starts the job at once; every other type runs within a window of 15 to
            // 30 seconds.
            if (type == CollectType.IMMEDIATELY) {
                builder.startNow()
            } else {
                val min = TimeUnit.SECONDS.toMillis(15)
                val max = TimeUnit.SECONDS.toMillis(30)
                builder.setExecutionWindow(min, max)
            }
            builder.setExtras(extras)
            // Updating the current request replaces the pending job for this tag instead of adding
            // a second one, which is why the pending uris were merged in above.
            builder.setUpdateCurrent(true)
            builder.build().schedule()

            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "Scheduled CollectImagesJob, type $type uris ${uniqueUris.size}")
            }
        }
    }

    override fun onRunJob(params: Params): Result {
        return try {
            val extras = params.extras
            val uris = parseUriList(extras, "EXTRA_URIS")
            // A missing type falls back to FULL_PIPELINE; an ordinal outside the enum throws and
            // takes the same catch path as any other failure.
            val type = CollectType.values()[params.extras.getInt("EXTRA_TYPE", CollectType.FULL_PIPELINE.ordinal)]

            collectImages(params.id, type, uris)
        } catch (e: Throwable) {
            // failureCount counts earlier failures: at 3 or more the job gives up with FAILURE,
            // otherwise RESCHEDULE lets the job manager run it again.
            if (params.failureCount >= 3) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "CollectImagesJob failed ${params.failureCount}, aborting")
                }
                Result.FAILURE
            } else {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, e,
                        "CollectImagesJob #${params.id} failed ${params.failureCount} times, rescheduling")
                }
                Result.RESCHEDULE
            }
        }
    }

    /**
     * Starts collecting the passed uris, or during backwards scanning additionally the newest images
     * of the device, if Collect is enabled, the user is eligible and the storage permission is granted.
     *
     * @return [Result.SUCCESS] if collecting was started, otherwise [Result.FAILURE].
     */
    private fun collectImages(jobId: Int, type: CollectType, uris: List<Uri>): Result {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "onRunJobInner, type $type, uris ${uris.size}")
        }

        val collectManager = CollectManager.create(context)
        // Throwing instead of returning FAILURE sends a missing storage directory through
        // onRunJob's reschedule path.
        if (!collectManager.storage.ensureStorageDirExists()) {
            throw IllegalStateException("storage not available")
        }
        val userEligible = AccountUtils.features().isCollectEligible()
        val availability = AccountUtils.features().getFeatureInfo()
        val collectTestGroup = CollectTest.getCollectTestGroup().getCollectGroup()

        val backwardsScanningExperiment = (GtmTests.getEnabledTestGroupNonNull(
            GtmTest.COLLECT_BACKWARDS_SCANNING_EXPERIMENT) as CollectBackwardsScanningExperiment.Group).group
        // Backwards scanning needs both the pending recent-images flag and group B_BACKWARDS_SCAN;
        // the A_CONTROL case is handled separately below.
        val backwardsScanning = collectManager.storage.isRecentImagesScanRequired()
                && backwardsScanningExperiment == ScanExperiment.B_BACKWARDS_SCAN
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null,
                "Backwards scanning necessary ${collectManager.storage.isRecentImagesScanRequired()}, group $backwardsScanningExperiment")
        }

        // The blocked date is written only while storage does not already report blocked, so
        // repeated runs do not move it forward.
        if (availability == AvailabilityResult.ACCOUNT_TOO_NEW) {
            // Collect blocked until the account grew up, remember the time
            if (!collectManager.storage.isBlocked()) {
                collectManager.storage.setBlockedDate(System.currentTimeMillis())
            }
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null,
                    "Blocking Collect until the account grew up, blocked on ${collectManager.storage.getBlockedDate()}")
            }
        }

        val enabled = AppPrefs.collectDocumentsEnabled.value

        if (enabled && userEligible) {
            // A control-group user with a pending scan and nothing collected has the flag cleared
            // and gets no collection; with at least one collected item the run continues normally.
            if (collectManager.storage.isRecentImagesScanRequired() && backwardsScanningExperiment == ScanExperiment.A_CONTROL) {
                if (collectManager.storage.getCollectedCount() == 0) {
                    collectManager.storage.setRecentImagesScanRequired(false)
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null,
                            "Skipping job, job was triggered for backwards scanning, " +
                                    "but the user is in the wrong test group")
                    }
                    return Result.FAILURE
                }
            }

            val permissionHelper = PermissionHelper.getInstance()
            return if (permissionHelper.hasPermission(Permission.STORAGE)) {
                collectManager.onStoragePermissionResult("not_required")

                if (backwardsScanning) {
                    // The flag is cleared before querying, so a later run does not scan again.
                    collectManager.storage.setRecentImagesScanRequired(false)
                    val passedUris = uris.toMutableList()
                    // add the newest 100 images of the device
                    val newestImages = ArrayList<Uri>()
                    // Rows are sorted by modification time descending and the loop stops at 100,
                    // so the newest 100 images with a modified time above 0 become file uris built
                    // from their DATA paths.
                    context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        arrayOf(MediaStore.Images.Media.DATA),
                        "${MediaStore.Images.Media.DATE_MODIFIED}> ? ",
                        arrayOf(0L.toString()),
                        "${MediaStore.Images.Media.DATE_MODIFIED} DESC")
                        ?.use { cursor ->
                            while (cursor.moveToNext()
                                && newestImages.size < 100) {
                                val uri = Uri.fromFile(File(cursor.getString(0)))
                                newestImages.add(uri)
                            }
                        }
                    // Passed uris come first, and distinct drops images that were already passed;
                    // this path passes ONLY_PASSED_URIS, 1 and true, while the normal path passes
                    // the job's own type, Int.MAX_VALUE and false.
                    passedUris.addAll(newestImages)
                    CollectImagesForegroundService.schedule(context,
                        jobId,
                        CollectType.ONLY_PASSED_URIS,
                        passedUris.distinct(),
                        1,
                        true)
                } else {
                    CollectImagesForegroundService.schedule(context,
                        jobId,
                        type,
                        uris,
                        Int.MAX_VALUE,
                        false)
                }

                Result.SUCCESS
            } else {
                // Without the permission the result is always FAILURE; the FLE notification is
                // shown only while fewer than 2 have been counted and the permission is not
                // permanently denied (requested before, with no rationale to show).
                if (collectManager.storage.getNotificationFleCount() >= 2) {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "Skipping job, FLE notification already shown too often")
                    }
                } else if (permissionHelper.hasRequested(Permission.STORAGE)
                    && !permissionHelper.shouldShowRationale(Permission.STORAGE)) {

                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "Skipping job, storage permission denied forever")
                    }
                } else {
                    collectManager.uploader.showFleNotification()

                    // Outside backwards scanning, the passed uris are still added to the media
                    // processor, and subscribe starts that work without waiting for it.
                    if (!backwardsScanning && userEligible) {
                        collectManager.mediaProcessor.addUris(uris).subscribe()
                    }

                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "Skipping job, ask for storage permission")
                    }
                }
                Result.FAILURE
            }
        } else {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null,
                    "Skipping job, collect enabled $enabled, user eligible " +
                            "$userEligible, reason $availability, test group $collectTestGroup")
            }

            // An enabled but blocked Collect gets one UnblockCollectJob, checked by tag so that
            // repeated runs add no more, running daily between 9 and 10 hours after midnight.
            if (enabled && collectManager.storage.isBlocked()) {
                if (JobManager.instance().getAllJobRequestsForTag("UnblockCollectJob").isEmpty()) {
                    val builder = JobRequest.Builder("UnblockCollectJob")
                    DailyJob.schedule(builder, TimeUnit.HOURS.toMillis(9), TimeUnit.HOURS.toMillis(10))
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "UnblockCollectJob - scheduled")
                    }
                } else if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "UnblockCollectJob - already scheduled")
                }

                // never add files during backwards scanning
                if (!backwardsScanning && userEligible) {
                    collectManager.mediaProcessor.addUris(uris).subscribe()
                }
            }

            return Result.FAILURE
        }
    }
}
