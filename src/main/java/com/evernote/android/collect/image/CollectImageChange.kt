/*
 * Describes one change to the list of collect images. Every variant carries the whole list after
 * the change in allImages. All variants except ImagesChanged also name the affected image and its
 * position.
 */
package com.evernote.android.collect.image

sealed class CollectImageChange(open val allImages: List<CollectImage>) {
    /**
     * Carries only the new list, with no image or position.
     */
    data class ImagesChanged(override val allImages: List<CollectImage>) : CollectImageChange(allImages)

    /**
     * changedFields is a Set, so each ImageField appears at most once.
     */
    data class ImageUpdated(
            val image: CollectImage,
            val position: Int,
            val changedFields: Set<CollectImage.ImageField<*>>,
            override val allImages: List<CollectImage>
    ) : CollectImageChange(allImages)

    data class ImageDeleted(
            val image: CollectImage,
            val position: Int,
            override val allImages: List<CollectImage>
    ) : CollectImageChange(allImages)

    data class ImageAdded(
            val image: CollectImage,
            val position: Int,
            val undoDelete: Boolean,
            override val allImages: List<CollectImage>
    ) : CollectImageChange(allImages)
}
