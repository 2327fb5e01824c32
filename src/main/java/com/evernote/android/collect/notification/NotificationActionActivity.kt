/*
 * Handles the action buttons and dismissal of collect notifications: onCreate performs the action
 * chosen by the ACTION_TYPE extra, then finishes at once, so the activity shows no screen of its
 * own. Save cancels the notification, schedules a background job with the image ids and broadcasts
 * a UI update. Skip turns document collection off and opens the launcher. Review opens the gallery
 * screen under the incoming intent's account, and dismiss only logs an analytics event. Analytics
 * and the adapter are reached through requireCollectManager, which throws when the CollectManager
 * singleton does not exist yet.
 */
package com.evernote.android.collect.notification

import app.analytics.CollectAnalyticsEvent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.evernote.AppPrefs
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.gallery.CollectGalleryActivity
import com.evernote.android.job.JobRequest
import com.evernote.client.AccountUtils
import com.evernote.util.CollectSessionInfoImpl as EvernoteCollectAdapter
import com.evernote.util.createLauncher
import com.evernote.android.job.util.support.PersistableBundleCompat
import logging3.Timber as Logger
import scan.ScanEntryPoint

/**
 * Handles the action buttons of the collect notifications and their dismissal.
 */
class NotificationActionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent without ACTION_TYPE matches none of the action constants, so it falls to the
        // no-op branch and the activity still finishes.
        when (intent.getStringExtra(ACTION_TYPE) ?: "") {
            COLLECT_SAVE -> {
                cancelNotification()
                performSave(getIntent())
            }
            // skipAndDismiss cancels the notification itself, so this branch has no separate
            // cancel call.
            COLLECT_SKIP -> skipAndDismiss()
            COLLECT_REVIEW -> {
                cancelNotification()
                performReview(getIntent())
            }
            COLLECT_DISMISS -> {
                // The dismiss branch logs only when EXTRA_ACTION carries a non-empty category, and
                // it never calls cancelNotification.
                val category = intent.getStringExtra(EXTRA_ACTION) ?: ""
                if (category.isNotEmpty()) {
                    logEvent(category, "dismiss_swipe", 0L)
                }
            }
            else -> { // no-op
            }
        }
        // finish runs after every branch, including unknown actions, so the activity closes as
        // soon as the action is handled.
        finish()
    }

    /**
     * Cancels only when the intent holds a non-negative id; -1 is the default for a missing
     * EXTRA_NOTIFICATION_ID, and createIntent always puts one.
     */
    private fun cancelNotification() {
        val bundle = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
        if (bundle >= 0) {
            NotificationManagerCompat.from(this).cancel(bundle)
        }
    }

    /**
     * Returns the CollectManager singleton or throws IllegalStateException when it is null, so any
     * branch that logs or skips crashes this activity if the manager was never created.
     */
    private fun requireCollectManager(): CollectManager {
        if (CollectManager.instance == null) {
            synchronized(CollectManager::class.java) {
                if (CollectManager.instance == null) {
                    throw IllegalStateException("Call create() first")
                }
            }
        }
        return CollectManager.instance!!
    }

    private fun skipAndDismiss() {
        cancelNotification()
        // The cast requires the manager's adapter to be the CollectSessionInfoImpl imported as
        // EvernoteCollectAdapter; any other adapter type throws ClassCastException.
        val access = requireCollectManager().adapter as EvernoteCollectAdapter
        // Document collection is switched off in preferences before the launcher opens, so
        // skipping lasts beyond this one notification.
        AppPrefs.collectDocumentsEnabled.setValue(false)
        val launcher = access.createLauncher(this)
        launcher.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        launcher.launch(this, intent)
        logEvent(FLE_NOTIFICATION_CATEGORY, "dismiss_skip", 0L)
    }

    /**
     * The label is always empty; the value carries the image count for non-FLE reviews and 0 for
     * every other event.
     */
    private fun logEvent(category: String, action: String, value: Long) {
        requireCollectManager().trackEvent(
            CollectAnalyticsEvent(
                category = category,
                action = action,
                label = "",
                value = value
            )
        )
    }

    private fun performReview(intent: Intent) {
        // Missing extras default to a non-FLE review with an image count of 0.
        val isFleReview = intent.getBooleanExtra(EXTRA_IS_FLE_REVIEW, false)
        val imageCount = intent.getIntExtra(EXTRA_IMAGE_COUNT, 0)
        // The image count is used only for analytics below and is not passed to the gallery
        // intent.
        val builder = CollectGalleryActivity.IntentBuilder(this, "notification")
        startReviewActivity(builder.build())
        // FLE reviews log "accept" under fle_notification; other reviews log "review" under
        // notification with the count as value, so 3 images give value 3.
        if (isFleReview) {
            logEvent(FLE_NOTIFICATION_CATEGORY, "accept", 0L)
        } else {
            logEvent(NOTIFICATION_CATEGORY, "review", imageCount.toLong())
        }
    }

    private fun startReviewActivity(reviewIntent: Intent) {
        // CLEAR_TOP and NEW_TASK are both set on the gallery intent, which is started from this
        // short-lived activity.
        reviewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        reviewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ScanEntryPoint.getInstance(this)
        // Carries the account of the incoming intent over to the review screen.
        AccountUtils.switchAccountFromIntent(intent, reviewIntent)
        startActivity(reviewIntent)
    }

    private fun performSave(intent: Intent) {
        // A missing id array becomes an empty one, so the broadcast below still goes out, with a
        // count of 0.
        val imageIds = intent.getIntArrayExtra(EXTRA_IMAGE_IDS) ?: IntArray(0)
        if (imageIds.isNotEmpty()) {
            onStartSaveJob(imageIds)
        } else {
            // 5 is the warning priority
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "Called save with an empty array")
            }
        }
        // The UI update is broadcast whether or not a job was scheduled; it sets the badge flag to
        // false and reports the id count, so three ids send EXTRA_ITEMS_TO_SAVE = 3.
        onCollectActionPerformed(
            Intent(ACTION_UPDATE_UI).also {
                it.putExtra(EXTRA_ENABLE_BADGE, false)
                it.putExtra(EXTRA_ITEMS_TO_SAVE, imageIds.size)
            })
    }

    private fun onStartSaveJob(imageIds: IntArray) {
        // The ids go into a PersistableBundleCompat under the same EXTRA_IMAGE_IDS key this
        // activity reads, and the job tagged SAVE_JOB_TAG receives them that way.
        val bundle = PersistableBundleCompat().also {
            it.putIntArray(
                EXTRA_IMAGE_IDS,
                imageIds
            )
        }
        // startNow asks the job library to run the save job right away instead of within a later
        // time window.
        JobRequest.Builder(SAVE_JOB_TAG)
            .setExtras(bundle)
            .startNow()
            .build()
            .schedule()
    }

    private fun onCollectActionPerformed(i: Intent) {
        sendBroadcast(i)
    }

    companion object {
        private const val COLLECT_SAVE = "com.evernote.collect.ACTION_SAVE"
        private const val COLLECT_SKIP = "com.evernote.collect.ACTION_SKIP"
        private const val COLLECT_REVIEW = "com.evernote.collect.ACTION_REVIEW"
        /**
         * The dismiss constant's value ends in ACTION_DELETE; the dismiss branch in onCreate
         * matches this string.
         */
        private const val COLLECT_DISMISS = "com.evernote.collect.ACTION_DELETE"

        private const val ACTION_UPDATE_UI = "com.evernote.collect.ACTION_UPDATE_UI"

        private const val EXTRA_IMAGE_IDS = "EXTRA_IMAGE_IDS"

        private const val ACTION_TYPE = "ACTION_TYPE"
        private const val EXTRA_ACTION = "EXTRA_ACTION"

        private const val EXTRA_ITEMS_TO_SAVE = "EXTRA_ITEMS_TO_SAVE"
        private const val EXTRA_ENABLE_BADGE = "EXTRA_ENABLE_BADGE"

        private const val EXTRA_IS_FLE_REVIEW = "EXTRA_IS_FLE_REVIEW"
        private const val EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID"
        private const val EXTRA_IMAGE_COUNT = "EXTRA_IMAGE_COUNT"

        private const val NOTIFICATION_CATEGORY = "notification"
        private const val FLE_NOTIFICATION_CATEGORY = "fle_notification"

        private const val SAVE_JOB_TAG = "CollectNotificationActionJob"

        /**
         * Every intent gets the action type, the image id array (empty when no ids are passed) and
         * the notification id; the vararg arrives as an IntArray, which performSave reads back
         * with getIntArrayExtra.
         */
        private fun createIntent(
            context: Context,
            action: String,
            notificationId: Int,
            vararg imageIds: Int
        ): Intent {
            return Intent(
                context,
                NotificationActionActivity::class.java
            ).putExtra(ACTION_TYPE, action)
                .putExtra(
                    EXTRA_IMAGE_IDS,
                    imageIds
                ).putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        }

        fun createSaveIntent(
            context: Context,
            notificationId: Int,
            vararg imageIds: Int
        ): Intent {
            return createIntent(
                context,
                COLLECT_SAVE,
                notificationId,
                *imageIds
            )
        }

        /**
         * Review intents pass no image ids, so their id array is empty; the count goes separately
         * as EXTRA_IMAGE_COUNT for analytics.
         */
        fun createReviewIntent(
            context: Context,
            notificationId: Int,
            isFleReview: Boolean,
            imageCount: Int
        ): Intent {
            return createIntent(
                context,
                COLLECT_REVIEW,
                notificationId
            ).putExtra(EXTRA_IS_FLE_REVIEW, isFleReview)
                .putExtra(EXTRA_IMAGE_COUNT, imageCount)
        }
    }
}
