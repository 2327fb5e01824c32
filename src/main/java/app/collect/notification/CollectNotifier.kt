/*
 * Builds and posts the collect notifications: an isFle first-time variant, a batch variant for
 * several images, and a single-image variant with a picture. It also builds a progress
 * notification, which it only returns. Each show method gets a titled builder from createBuilder
 * and attaches PendingIntents for the tap, the actions and dismissal. hideRightIcon then adds the
 * logo and builds, and postNotification posts the result. Every show method posts under id 73902,
 * so a new one replaces the one on screen and cancelNotification clears whichever is up. Each post
 * is followed by an analytics event, and the isFle variant also raises a stored counter.
 */
package app.collect.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.CollectStorage
import com.evernote.android.collect.gallery.CollectGalleryActivity
import com.evernote.android.collect.image.CollectImage
import com.evernote.android.collect.notification.NotificationActionActivity
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.obnevio.R
import app.ext.drawableToBitmap
import com.evernote.android.collect.session.CollectSessionInfo as AvailabilityTracker
import app.analytics.CollectAnalyticsEvent
import app.component.ComponentResolver
import com.evernote.util.ErrorReporter
import java.util.Random

open class CollectNotifier(
        private val context: Context,
        private val tracker: AvailabilityTracker,
        private val preferences: CollectStorage
) {
    /**
     * Rendered from the drawable on first use in hideRightIcon and reused for every later
     * notification.
     */
    private val logoBitmap: Bitmap by lazy {
        context.drawableToBitmap(R.drawable.collect_vd_elephant_logo)
    }
    /**
     * Resolved once, during construction, so the context must already supply a
     * PluralFormatterProvider through ComponentResolver when the notifier is created.
     */
    private val formatter: PluralFormatter = ComponentResolver
        .getFromContext(context, PluralFormatterProvider::class.java)
        .getFormatter()
    /**
     * Supplies the request code for every PendingIntent. The platform ignores extras when it
     * matches PendingIntents, so distinct request codes keep a new intent from being served by an
     * older one with stale extras.
     */
    private val random: Random = Random()

    /**
     * Adds the mutability flag that the running platform understands. Below M the flags come back
     * unchanged, and so do mutable requests on M through R. From S a mutable request adds
     * FLAG_MUTABLE, and an immutable one adds FLAG_IMMUTABLE from M on. Example:
     * pendingIntentFlags(0, true) gives 0 on API 30 and FLAG_MUTABLE on API 31.
     */
    private fun pendingIntentFlags(flags: Int, mutable: Boolean): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return flags
        }
        var finalFlags = flags
        finalFlags = finalFlags or if (mutable) {
            // FLAG_MUTABLE exists from Android 12 on
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                // This returns from the whole function, not just from the if-expression, so the
                // or-assignment is skipped on these versions.
                return finalFlags
            }

            PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_IMMUTABLE
        }

        return finalFlags
    }

    /**
     * Fires when the user dismisses the notification; callers pass "fle_notification" or
     * "notification" as action, so NotificationActionActivity can tell the variants apart.
     */
    private fun createDeleteIntent(action: String): PendingIntent {
        val intent = Intent(context, NotificationActionActivity::class.java)
                .putExtra("ACTION_TYPE", "com.evernote.collect.ACTION_DELETE")
                .putExtra("EXTRA_ACTION", action)

        return PendingIntent.getActivity(
                context, random.nextInt(),
                intent,
                pendingIntentFlags(0, true)
        )
    }

    /**
     * Opens the gallery from a tap on the notification; callers pass -1 when no single image is
     * targeted.
     */
    private fun createGalleryIntent(imageId: Int): PendingIntent {
        val builder = CollectGalleryActivity
                .IntentBuilder(context, "notification")

        builder.withImageId(imageId)

        val intent = builder.createIntent()
        // Clears activities above an existing gallery instance, so the tap brings that instance
        // forward instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        return PendingIntent.getActivity(
                context, random.nextInt(), intent,
                pendingIntentFlags(0, true)
        )
    }

    /**
     * Sets the logo as large icon and builds. From N the notification is returned untouched.
     * Before N the platform's right_icon view would show the large icon too, so that view is made
     * invisible in each RemoteViews the build produced.
     */
    private fun hideRightIcon(builder: NotificationCompat.Builder): Notification {
        builder.setLargeIcon(logoBitmap)
        val notification = builder.build()

        try {
            // hide the 'right_icon' view that shows the large icon on older platforms
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return notification
            }
            val resources = context.resources
            // Looked up by name in the platform package; 0 means this build has no such id, and
            // then nothing is hidden.
            val id = resources.getIdentifier("right_icon", "id", android.R::class.java.`package`.name)

            if (id != 0) {
                notification.contentView?.setViewVisibility(id, View.INVISIBLE)
                notification.headsUpContentView?.setViewVisibility(id, View.INVISIBLE)
                notification.bigContentView?.setViewVisibility(id, View.INVISIBLE)
            }
        } catch (e: Exception) {
            // A failure only loses the hiding: the built notification is still returned and
            // posted.
            ErrorReporter.report(e)
        }
        return notification
    }

    /**
     * Passes imageId, isSingle and count through to the review intent of
     * NotificationActionActivity; the batch variant passes the collection size as count.
     */
    private fun createPreviewIntent(imageId: Int, isSingle: Boolean, count: Int): PendingIntent {
        val intent = NotificationActionActivity.createReviewIntent(
                context, imageId, isSingle, count
        )

        return PendingIntent.getActivity(
                context, random.nextInt(), intent,
                pendingIntentFlags(0, true)
        )
    }

    /**
     * Every caller passes 73902 as the first argument, and the vararg carries the image ids to
     * save.
     */
    private fun createSaveIntent(imageId: Int, vararg imageIds: Int): PendingIntent {
        val intent = NotificationActionActivity.createSaveIntent(context, imageId, *imageIds)

        return PendingIntent.getActivity(
                context, random.nextInt(), intent,
                pendingIntentFlags(0, true)
        )
    }

    /**
     * With isFle the title is a fixed string and count is ignored. Otherwise the plural title is
     * formatted with "N" set to count, e.g. count 3 gives "N" = "3". Auto-cancel removes the
     * notification when it is tapped, and setLocalOnly keeps it off bridged devices.
     */
    private fun createBuilder(count: Int, isFle: Boolean): NotificationCompat.Builder {
        val title: String = if (isFle) {
            context.getString(R.string.collect_notification_fle_title)
        } else {
            formatter.format(
                    R.string.collect_notification_title,
                    "N", count.toString()
            )
        }
        val message = context.getString(R.string.collect_notification_message)

        // On Android O and later a notification is only shown if a channel with the id collectId
        // exists.
        return NotificationCompat.Builder(context, "collectId")
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.collect_ic_notification)
                .setShowWhen(false)
                .setColor(ContextCompat.getColor(context, R.color.accent_green))
                .setLocalOnly(true)
    }

    /**
     * Records a shown event whose value is the number of images the notification announces.
     */
    private fun logShown(count: Int) {
        val tracker = CollectManager.getInstance()
        tracker.trackEvent(
                CollectAnalyticsEvent(
                        "collect",
                        "notification",
                        "shown",
                        count.toLong()
                )
        )
    }

    private fun postNotification(notification: Notification, id: Int) {
        val manager = NotificationManagerCompat.from(context)
        manager.notify(id, notification)
    }

    /**
     * Removes whatever a show method last posted, since all of them use id 73902.
     */
    open fun cancelNotification() {
        val manager = NotificationManagerCompat.from(context)
        manager.cancel(73902)
    }

    /**
     * Builds the notification but does not post it. Ongoing keeps the user from swiping it away,
     * and setOnlyAlertOnce keeps repeated updates under the same id from alerting again.
     */
    open fun buildProgressNotification(progress: Int, max: Int, indeterminate: Boolean): Notification {
        val builder = NotificationCompat.Builder(context, "collectId")
                .setContentTitle(context.getString(R.string.collect_notification_progress_title))
                .setSmallIcon(R.drawable.collect_ic_notification)
                .setLocalOnly(true)
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setPriority(NotificationCompat.PRIORITY_LOW)

        // When indeterminate, no progress bar is set at all. Otherwise, e.g. progress 3 with max
        // 10 shows the bar at 30 percent.
        if (!indeterminate) {
            builder.setProgress(max, progress, false)
        }

        return builder.build()
    }

    open fun showFleNotification() {
        val intent = createGalleryIntent(-1)
        // The count 10 has no effect here because isFle is true.
        val builder = createBuilder(10, true)
        val style = NotificationCompat.BigTextStyle()
                .bigText(context.getString(R.string.collect_notification_message))

        // Skip goes straight to NotificationActionActivity with the notification id, and learn
        // more reuses the review intent.
        builder.setContentIntent(intent)
                .addAction(
                        0,
                        context.getString(R.string.collect_skip),
                        Intent(context, NotificationActionActivity::class.java)
                                .putExtra("ACTION_TYPE", "com.evernote.collect.ACTION_SKIP")
                                .putExtra("EXTRA_NOTIFICATION_ID", 73902)
                                .let {
                                    PendingIntent.getActivity(
                                            context, random.nextInt(), it,
                                            pendingIntentFlags(0, true)
                                    )
                                }
                )
                .addAction(
                        0,
                        context.getString(R.string.collect_learn_more),
                        createPreviewIntent(
                                73902,
                                true,
                                0
                        )
                )
                .setDeleteIntent(
                        createDeleteIntent("fle_notification")
                )
                .setStyle(style)

        postNotification(
                hideRightIcon(builder),
                73902
        )

        val tracker: CollectManager = CollectManager.getInstance()
        tracker.trackEvent(
                CollectAnalyticsEvent("fle_notification", "shown")
        )
        // The counter rises only after posting returns, so an exception while posting leaves it
        // unchanged.
        preferences.notificationFleCount = preferences.notificationFleCount + 1
    }

    /**
     * The title uses collection.size, so an empty collection still posts with count 0 and a save
     * action that carries no ids.
     */
    open fun showBatchNotification(collection: Collection<CollectImage>) {
        val count = collection.size
        val intent = createGalleryIntent(-1)
        val builder = createBuilder(count, false)
        val style = NotificationCompat.BigTextStyle()
                .bigText(context.getString(R.string.collect_notification_message))

        // The save action gets the image ids in the collection's iteration order.
        builder.setContentIntent(intent)
                .addAction(
                        0,
                        context.getString(R.string.collect_preview),
                        createPreviewIntent(73902, false, count)
                )
                .addAction(
                        0,
                        context.getString(R.string.collect_save),
                        createSaveIntent(
                                73902,
                                *IntArray(collection.size) { collection.elementAt(it).imageId })
                )
                .setDeleteIntent(createDeleteIntent("notification"))
                .setStyle(style)

        postNotification(
                hideRightIcon(builder),
                73902)

        logShown(count)
    }

    /**
     * Shows the image's cached bitmap as the expanded picture; a tap opens the gallery at this
     * image's id instead of -1.
     */
    open fun showSingleNotification(image: CollectImage) {
        val imageId = image.imageId

        val manager: CollectManager = CollectManager.getInstance()
        val bitmap = manager.bitmapCache.getBitmap(image, Int.MAX_VALUE, Int.MAX_VALUE)
        val intent = createGalleryIntent(imageId)
        val builder = createBuilder(1, false)
        val style = NotificationCompat.BigPictureStyle()
                .bigPicture(bitmap)
                .setSummaryText(context.getString(R.string.collect_notification_message))

        builder.setContentIntent(intent)
                .addAction(
                        0,
                        context.getString(R.string.collect_preview),
                        createPreviewIntent(73902, false, 1)
                )
                .addAction(
                        0,
                        context.getString(R.string.collect_save),
                        createSaveIntent(73902, imageId)
                )
                .setDeleteIntent(createDeleteIntent("notification"))
                .setStyle(style)

        postNotification(
                hideRightIcon(builder),
                73902)

        logShown(1)
    }
}
