package com.evernote.android.collect.image

import com.evernote.android.bitmap.BitmapHelper
import com.evernote.android.bitmap.cache.BitmapHelperProvider
import com.evernote.android.media.processor.ItemVersion
import com.evernote.android.media.processor.MediaProcessorDecision
import com.evernote.android.media.processor.MediaProcessorItem
import java.io.File

/**
 * One collected image: a media processor item, shown as a photo (its original file) or as a document (its processed
 * file), with the title a note made from it gets. Equal images have the same item, mode and title; the file
 * resolver takes no part in equality.
 */
class CollectImage internal constructor(
        val item: MediaProcessorItem,
        val imageMode: CollectImageMode,
        val title: String?,
        private val fileResolver: (MediaProcessorItem, ItemVersion) -> File
) : BitmapHelperProvider<CollectCacheKey> {

    /** The media processor item's id; notifications and jobs pass it around. */
    val imageId: Int
        get() = item.id

    /** Same as imageId; the bitmap cache keys the image by it. */
    val id: Int
        get() = item.id

    val decision: MediaProcessorDecision
        get() = item.decision

    val isScreenshot: Boolean
        get() = item.isScreenshot

    /** The file of the current mode. */
    val imageFile: File
        get() = getImageFile(imageMode)

    fun getImageFile(mode: CollectImageMode): File = fileResolver(item, mode.processorItemType)

    override fun getBitmapHelper(key: CollectCacheKey): BitmapHelper = BitmapHelper.fromFile(getImageFile(key.mode))

    /** A copy with the given fields replaced; the fields that differ are returned by [changedFields]. */
    fun copy(item: MediaProcessorItem = this.item, imageMode: CollectImageMode = this.imageMode,
             title: String? = this.title): CollectImage = CollectImage(item, imageMode, title, fileResolver)

    fun changedFields(other: CollectImage): Set<ImageField<*>> =
            ImageField.ALL.filterTo(LinkedHashSet()) { it.get(this) != it.get(other) }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CollectImage) return false
        return item == other.item && imageMode == other.imageMode && title == other.title
    }

    override fun hashCode(): Int {
        var result = item.hashCode()
        result = 31 * result + imageMode.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String = "CollectImage(id=$id, mode=$imageMode, decision=$decision, title=$title)"

    /** A field of an image that a change can touch, with its value in a given image. */
    sealed class ImageField<T>(val name: String) {
        abstract fun get(image: CollectImage): T

        object Mode : ImageField<CollectImageMode>("mode") {
            override fun get(image: CollectImage) = image.imageMode
        }

        object Decision : ImageField<MediaProcessorDecision>("decision") {
            override fun get(image: CollectImage) = image.decision
        }

        object Title : ImageField<String?>("title") {
            override fun get(image: CollectImage) = image.title
        }

        override fun toString() = name

        companion object {
            val ALL: List<ImageField<*>> by lazy { listOf(Mode, Decision, Title) }
        }
    }
}
