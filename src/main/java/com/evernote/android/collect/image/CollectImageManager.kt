package com.evernote.android.collect.image

import android.content.Context
import com.evernote.android.collect.CollectStorage
import com.evernote.android.media.processor.ItemVersion
import com.evernote.android.media.processor.MediaProcessor
import com.evernote.android.media.processor.MediaProcessorDecision
import com.evernote.android.media.processor.MediaProcessorItem
import com.evernote.android.pagecam.PageType
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import logging3.Timber as Logger
import java.io.File

/**
 * The collected images awaiting review: the media processor's ACTIVE items, newest first. Decisions are written to
 * the media processor; the mode each image is shown in is kept in the collect_image_modes preferences. Every change
 * of the list is published on [observeChanges].
 */
class CollectImageManager(context: Context,
                          private val mediaProcessor: MediaProcessor,
                          items: List<MediaProcessorItem>,
                          private val storage: CollectStorage) {

    private val modePrefs = context.getSharedPreferences("collect_image_modes", Context.MODE_PRIVATE)
    private val changes = PublishSubject.create<CollectImageChange>()
    private val images = ArrayList<CollectImage>()

    init {
        items.filter { it.isValid() && it.decision == MediaProcessorDecision.ACTIVE }
                .sortedDescending()
                .mapTo(images) { toImage(it) }
    }

    /** A snapshot of the images awaiting review. */
    val activeImages: List<CollectImage>
        get() = synchronized(images) { ArrayList(images) }

    val imageCount: Int
        get() = synchronized(images) { images.size }

    fun observeChanges(): Observable<CollectImageChange> = changes

    fun findImage(imageId: Int): CollectImage? = synchronized(images) { images.firstOrNull { it.imageId == imageId } }

    fun getImageFile(item: MediaProcessorItem, type: ItemVersion): File = mediaProcessor.getImageFile(item, type)

    /**
     * The image of a newly processed item, added in front of the list (an item already in the list is replaced).
     * It counts as one more image to review.
     */
    fun createImage(item: MediaProcessorItem): CollectImage {
        val image = toImage(item)
        val change = synchronized(images) {
            val index = images.indexOfFirst { it.imageId == item.id }
            if (index >= 0) {
                val old = images[index]
                images[index] = image
                CollectImageChange.ImageUpdated(image, index, image.changedFields(old), ArrayList(images))
            } else {
                images.add(0, image)
                storage.incrementNewImagesToReviewCount()
                CollectImageChange.ImageAdded(image, 0, false, ArrayList(images))
            }
        }
        changes.onNext(change)
        return image
    }

    /** Shows the image as a photo or as a document from now on. */
    fun changeMode(image: CollectImage, mode: CollectImageMode): CollectImage {
        modePrefs.edit().putString(modeKey(image.imageId), mode.name).apply()
        val updated = image.copy(imageMode = mode)
        val change = synchronized(images) {
            val index = images.indexOfFirst { it.imageId == image.imageId }
            if (index < 0) {
                return updated
            }
            images[index] = updated
            CollectImageChange.ImageUpdated(updated, index, setOf(CollectImage.ImageField.Mode), ArrayList(images))
        }
        changes.onNext(change)
        return updated
    }

    /**
     * Writes the decision to the media processor; once written, an image that is no longer ACTIVE leaves the list and
     * an ACTIVE one (an undone delete) comes back at its place by id.
     */
    fun changeDecision(image: CollectImage, decision: MediaProcessorDecision): Completable {
        val item = image.item.copy(decision = decision)
        return mediaProcessor.addItemAsync(item)
                .doOnComplete {
                    applyDecision(image.copy(item = item))?.let { changes.onNext(it) }
                }
    }

    /** As [changeDecision] for each image, with one ImagesChanged published at the end. */
    fun changeDecisions(imageList: List<CollectImage>, decision: MediaProcessorDecision): Completable {
        val updated = imageList.map { it.copy(item = it.item.copy(decision = decision)) }
        return Completable.concat(updated.map { mediaProcessor.addItemAsync(it.item) })
                .doOnComplete {
                    updated.forEach { applyDecision(it) }
                    changes.onNext(CollectImageChange.ImagesChanged(activeImages))
                }
    }

    /** Forgets all images and their modes. */
    fun clear(): Completable = Completable.fromAction {
        synchronized(images) { images.clear() }
        modePrefs.edit().clear().apply()
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "Cleared collect images")
        }
        changes.onNext(CollectImageChange.ImagesChanged(emptyList()))
    }

    private fun applyDecision(image: CollectImage): CollectImageChange? = synchronized(images) {
        val index = images.indexOfFirst { it.imageId == image.imageId }
        if (image.decision == MediaProcessorDecision.ACTIVE) {
            if (index >= 0) {
                return@synchronized null
            }
            // the list is ordered by descending id
            val position = images.indexOfFirst { it.imageId < image.imageId }.let { if (it < 0) images.size else it }
            images.add(position, image)
            storage.incrementNewImagesToReviewCount()
            CollectImageChange.ImageAdded(image, position, true, ArrayList(images))
        } else {
            if (index < 0) {
                return@synchronized null
            }
            images.removeAt(index)
            storage.decrementNewImagesToReviewCount()
            CollectImageChange.ImageDeleted(image, index, ArrayList(images))
        }
    }

    private fun toImage(item: MediaProcessorItem): CollectImage {
        val storedMode = modePrefs.getString(modeKey(item.id), null)
        val mode = CollectImageMode.values().firstOrNull { it.name == storedMode }
                // the media processor stores the page type as the item's title
                ?: if (item.title == PageType.PHOTO.title()) CollectImageMode.PHOTO else CollectImageMode.DOCUMENT
        // with no name resolved for its uri the item is named by its hash, which makes no title
        val title = item.name.takeIf { it.isNotEmpty() && it != item.hash }
        return CollectImage(item, mode, title, mediaProcessor::getImageFile)
    }

    private fun modeKey(imageId: Int) = "mode_$imageId"
}
