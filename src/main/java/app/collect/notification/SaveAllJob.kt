/*
 * Runs as a background job that saves the images whose ids arrive in the EXTRA_IMAGE_IDS extra.
 * Only images still in the active collection are kept, so unknown or already-handled ids are
 * dropped silently. Their decision is set to SAVED, for one image or for a batch, and the job
 * blocks until that finishes. It then creates one note per image and records a save_all event with
 * the count.
 */
package app.collect.notification

import com.evernote.android.collect.CollectManager
import com.evernote.android.job.Job
import com.evernote.android.media.processor.MediaProcessorDecision
import io.reactivex.Completable
import app.analytics.CollectAnalyticsEvent
import logging3.Timber as Logger

class SaveAllJob : Job() {
    override fun onRunJob(params: Job.Params): Job.Result {
        val manager = CollectManager.create(context)
        val imageCollection = manager.imageCollection
        val imageIds = params.extras.getIntArray("EXTRA_IMAGE_IDS")
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "onRunJob, imageIds ${imageIds.contentToString()}")
        }
        val imageList = imageCollection.activeImages
                .filter { imageIds.contains(it.imageId) }

        val source: Completable = when (imageList.size) {
            0 -> Completable.complete()
            1 -> imageCollection.changeDecision(
                    imageList.first(), MediaProcessorDecision.SAVED
            )
            else -> imageCollection.changeDecisions(
                    imageList, MediaProcessorDecision.SAVED
            )
        }

        // blockingAwait rethrows a failure, so if the decision change fails, no notes are created
        // and no event is tracked.
        source.blockingAwait()

        imageList.forEach { image ->
            manager.createNoteFromImage(context, image, null)
        }

        manager.trackEvent(
                CollectAnalyticsEvent(
                        action = "notification",
                        label = "save_all",
                        value = imageList.size.toLong()
                )
        )

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "Saved ${imageList.size} images")
        }

        return Job.Result.SUCCESS
    }
}
